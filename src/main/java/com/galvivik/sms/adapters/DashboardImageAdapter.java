/*
 * Fills a grid of dashboard tiles, each an icon with a title, from two parallel fixed arrays of
 * drawable IDs and label strings. The view system asks getCount for the number of tiles, then
 * calls getView for each position; getView inflates or reuses a tile layout and binds the icon and
 * label at that position.
 */
package com.galvivik.sms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivik.sms.R;

public class DashboardImageAdapter extends BaseAdapter
{
    private LayoutInflater mInflator;
    private Context mContext;

    public DashboardImageAdapter(Context c) {
    	mContext = c;
    	mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
	public int getCount() {
    	// The count comes from the icon array alone, but getView indexes the label array by the
    	// same position, so both arrays must keep equal length and matching order (four entries
    	// each now).
    	return mThumbIds.length;
    }

    @Override
	public Object getItem(int position) {
        // Tiles carry no data object or stable ID, so callers can identify a tile only by its
        // position.
        return null;
    }

    @Override
	public long getItemId(int position) {
        return 0;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
    	// A recycled view already holds the inflated layout, so inflating only when convertView is
    	// null avoids rebuilding tiles while scrolling.
    	if (convertView == null) convertView = mInflator.inflate(R.layout.dashboard_renderer, parent, false);
    	
    	ImageView iView = (ImageView)convertView.findViewById(R.id.dashboarrenderer_iv_image);
    	iView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // These padding values are raw pixels, not density-independent units.
        iView.setPadding(8, 8, 8, 8);
        iView.setImageResource(mThumbIds[position].intValue());
    	 
    	TextView tView = (TextView)convertView.findViewById(R.id.dashboarrenderer_tv_title);
    	tView.setText(mLabels[position]);

    	return convertView;
    }

    // references to our images
    private Integer[] mThumbIds = { R.drawable.dash_icon_organize, R.drawable.dash_icon_assignment,
    		R.drawable.dash_icon_enroll, R.drawable.dash_icon_online};
    
    // references to our labels
    private String[] mLabels = { "Organize", "Attendance", "Assign", "People" };
    
}
