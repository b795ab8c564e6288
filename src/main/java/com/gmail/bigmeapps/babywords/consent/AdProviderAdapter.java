/*
 * Supplies one row per ad provider to a list or grid, each showing the provider's name as a
 * tappable link to its privacy policy. The list passed to the constructor is kept as a reference,
 * not copied, so getCount, getItem and getView all read it directly. ConsentDialog's more-info
 * screen builds one of these from the consent library's provider list and sets it on a GridView.
 */
package com.gmail.bigmeapps.babywords.consent;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gmail.bigmeapps.babywords.R;
import com.google.ads.consent.AdProvider;

import java.util.List;

public class AdProviderAdapter extends BaseAdapter {
    private List<AdProvider> providers;
    private Context context;

    public AdProviderAdapter(Context context, List<AdProvider> providers) {
        this.context = context;
        this.providers = providers;
    }

    @Override
    public int getCount() {
        return providers.size();
    }

    @Override
    public AdProvider getItem(int position) {
        return providers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is needed only when no recycled row is passed in.
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.row_ad_provider, null);
        }

        // Bind every time so recycled rows show the provider at this position
        TextView networkProvider = rowView.findViewById(R.id.tv_network_provider);


        // The provider's getPrivacyPolicyUrlString() becomes the link target and getName() the visible link text.
        networkProvider.setText(Html.fromHtml("<a href=" + providers.get(position).getPrivacyPolicyUrlString() + ">" +
                providers.get(position).getName() + "</a>"));

        // LinkMovementMethod makes the anchor respond to taps; without it the link text shows but
        // does nothing.
        networkProvider.setMovementMethod(LinkMovementMethod.getInstance());

        return rowView;
    }
}
