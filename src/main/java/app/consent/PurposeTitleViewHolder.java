/*
 * Holds the title TextView of a purpose-list row and inflates that row for a RecyclerView.
 */
package app.consent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridemex.radars_uk_free.R;

public final class PurposeTitleViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;

    public final TextView titleView;

    public PurposeTitleViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        View findViewById = rootView.findViewById(R.id.app_title);
        // The cast requires the view with id app_title in the inflated layout to be a TextView.
        this.titleView = (TextView) findViewById;
    }

    public static final PurposeTitleViewHolder create(ViewGroup parent) {
        // Passing parent with attachToRoot false applies the parent's layout params while leaving
        // attachment to the RecyclerView.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_tv_purpose_title, parent, false);
        return new PurposeTitleViewHolder(inflate);
    }
}
