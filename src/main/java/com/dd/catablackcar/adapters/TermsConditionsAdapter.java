/*
 * Shows terms and conditions as RecyclerView rows, each with a plain-text heading and a body whose
 * HTML markup is rendered into a TextView by Html.fromHtml.
 */
package com.dd.catablackcar.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.R;
import com.dd.catablackcar.models.TermCondition;

import java.util.ArrayList;

public class TermsConditionsAdapter extends RecyclerView.Adapter<TermsConditionsAdapter.mViewHolder> {

    Context context;
    /**
     * Held by reference; the caller must notify the adapter after changing it.
     */
    ArrayList<TermCondition> list;

    public TermsConditionsAdapter(Context context, ArrayList<TermCondition> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the context given to the constructor, not the parent's.
        View v = LayoutInflater.from(context).inflate(R.layout.row_terms_conditions, null);
        mViewHolder mViewHolder = new mViewHolder(v);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(mViewHolder holder, int position) {
        TermCondition model = list.get(position);
        // Only the body is parsed as HTML, so markup in the heading appears as literal text.
        holder.text.setText(Html.fromHtml(model.getText()));
        holder.heading.setText(model.getHeading());
    }

    private String getStyledList(String model) {
        String head = "<html><head>"
                + "<style> li { padding-left:5px; }" + "</style></head>";
        String body = "<body>" + model + "</body>";
        String ending = "</html>";
        return head + body + ending;

    }

    private void setWebView(WebView webView, String html) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class mViewHolder extends RecyclerView.ViewHolder {
        TextView heading, text;
        WebView wvContent;

        /**
         * The three views are looked up once here and reused each time the holder is rebound.
         */
        public mViewHolder(View itemView) {
            super(itemView);
            heading = itemView.findViewById(R.id.heading);
            text = itemView.findViewById(R.id.text);
            wvContent = itemView.findViewById(R.id.wv_content);
        }
    }
}
