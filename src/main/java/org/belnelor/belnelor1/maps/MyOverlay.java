package org.belnelor.belnelor1.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.amazon.geo.maps.ItemizedOverlay;
import com.amazon.geo.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Marker layer of MapActivityAmz: the marker is drawn centred on each item's point, and a tap on
 * a marker shows the item's title (the time of that location, or "your location").
 */
public class MyOverlay extends ItemizedOverlay<OverlayItem> {

	private final List<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private final Context context;

	public MyOverlay(Drawable marker, Context context) {
		super(boundCenter(marker));
		this.context = context;
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		Toast.makeText(context, overlays.get(index).getTitle(), Toast.LENGTH_SHORT).show();
		return true;
	}
}
