package org.belnelor.belnelor1.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.util.UtilsModel;

/**
 * Process-wide state shared by the screens: the child account that is signed in, the contact just
 * picked in the contact manager, the child's folders, and the inbox messages held in memory. It is
 * all lost with the process; InstanceVerifier rebuilds the selected account from the
 * "selectedChildAccount" extra and UtilsCache.readDataFromDB reloads the messages.
 */
public class AppFields {

    private static ChildAccount selectedChildAccount;
    private static Contact selectedContact;
    private static List<Folder> folderLst = new ArrayList<Folder>();
    /**
     * Newest first, ordered by UtilsModel's comparator like the sets MessageDB returns.
     */
    private static TreeSet<Message> messageSet = new TreeSet<Message>(UtilsModel.getMessageTreeSetComparator());

    /**
     * Null while no child is signed in.
     */
    public static synchronized ChildAccount getSelectedChildAccount() {
        return selectedChildAccount;
    }

    public static synchronized void setSelectedChildAccount(ChildAccount childAccount) {
        selectedChildAccount = childAccount;
    }

    public static synchronized Contact getSelectedContact() {
        return selectedContact;
    }

    public static synchronized void setSelectedContact(Contact contact) {
        selectedContact = contact;
    }

    /**
     * The list itself, not a copy: callers add to it. Never null.
     */
    public static synchronized List<Folder> getFolderLst() {
        return folderLst;
    }

    public static synchronized void setFolderLst(List<Folder> folders) {
        folderLst = (folders == null) ? new ArrayList<Folder>() : folders;
    }

    /**
     * The set itself, not a copy; callers change it and hand it back through
     * updateMessageSetInMemory. Never null.
     */
    public static synchronized TreeSet<Message> readMessageSetFromMemory() {
        return messageSet;
    }

    public static synchronized void updateMessageSetInMemory(TreeSet<Message> messages) {
        messageSet = (messages == null) ? new TreeSet<Message>(UtilsModel.getMessageTreeSetComparator()) : messages;
    }
}
