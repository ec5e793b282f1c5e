package org.belnelor.belnelor1.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.belnelor.belnelor1.AppTestBase;
import org.junit.Test;

/** Child accounts kept on the device: ChildAccount through model/DB. */
public class ChildAccountDbTest extends AppTestBase {

    @Test
    public void accountsAreAddedUpdatedByUsernameAndReadBack() {
        ChildAccount bob = new ChildAccount("bob");
        bob.setPassword("pw1");
        bob.setEmail("bob@littlebox.example");
        bob.setDisplayName("Bobby");
        bob.addToDB(context);
        ChildAccount amy = new ChildAccount("amy");
        amy.addToDB(context);
        assertTrue(bob.getId() > 0);
        assertNotEquals(bob.getId(), amy.getId());

        // As a sign-in does: a fresh object for the same username, written over the stored row.
        ChildAccount signedIn = new ChildAccount("bob");
        signedIn.setPassword("pw2");
        signedIn.setEmail("bob@littlebox.example");
        signedIn.setRealName("Robert");
        signedIn.setPasswordRequired(true);
        signedIn.setBase64Photo("iVBORw0KGgo");
        signedIn.setCanEditContacts("Y");
        signedIn.setCanOnlySendToContacts("N");
        signedIn.updateInDB(context);

        ChildAccount read = new ChildAccountSerial("bob").getChildAccount(context);
        assertEquals(bob.getId(), read.getId());
        assertEquals("pw2", read.getPassword());
        assertEquals("bob@littlebox.example", read.getEmail());
        assertEquals("Robert", read.getRealName());
        assertNull(read.getDisplayName());
        assertTrue(read.isPasswordRequired());
        assertEquals("iVBORw0KGgo", read.getBase64Photo());
        assertEquals("Y", read.getCanEditContacts());
        assertEquals("N", read.getCanOnlySendToContacts());
        assertFalse(read.isHidden());
        assertNull(new ChildAccountSerial("nobody").getChildAccount(context));
    }

    @Test
    public void hiddenAccountsAreLeftOutOfTheActiveOnes() {
        for (String name : new String[]{"bob", "amy", "cy"}) {
            new ChildAccount(name).addToDB(context);
        }
        ChildAccount amy = new ChildAccountSerial("amy").getChildAccount(context);
        amy.setHidden(true);
        amy.updateInDB(context);

        List<ChildAccount> all = new DB(context).getAllChildAccounts();
        assertEquals(List.of(new ChildAccount("bob"), new ChildAccount("amy"), new ChildAccount("cy")), all);
        assertTrue(all.get(1).isHidden());
        assertEquals(List.of(new ChildAccount("bob"), new ChildAccount("cy")), new DB(context).getActiveChildAccounts());

        amy.setHidden(false);
        amy.updateInDB(context);
        assertEquals(3, new DB(context).getActiveChildAccounts().size());
    }

    @Test
    public void aPhotoTooLargeToReadIsDroppedAndEachAccountReadOnce() {
        ChildAccount amy = new ChildAccount("amy");
        amy.setBase64Photo("iVBORw0KGgo");
        amy.addToDB(context);
        ChildAccount bob = new ChildAccount("bob");
        bob.setBase64Photo("A".repeat(3_000_000)); // more than the cursor window holds
        bob.addToDB(context);
        new ChildAccount("cy").addToDB(context);

        List<ChildAccount> all = new DB(context).getAllChildAccounts();
        assertEquals(List.of(new ChildAccount("amy"), new ChildAccount("bob"), new ChildAccount("cy")), all);
        assertEquals("iVBORw0KGgo", all.get(0).getBase64Photo());
        assertEquals("", new ChildAccountSerial("bob").getChildAccount(context).getBase64Photo());
        assertEquals("iVBORw0KGgo", new ChildAccountSerial("amy").getChildAccount(context).getBase64Photo());
    }
}
