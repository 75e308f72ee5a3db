/*
 * Shows a loading dialog built from the item_loading layout, with a progress bar and a line of
 * text. The views are looked up in onCreate, which runs on the first show, so getTvLoading and
 * getProgressBar return null before then.
 */
package com.vellenia.jindouyun.weidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellenia.jindouyun.R;

public class LoadingDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView tvLoading;
    private String text;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_loading);
        // Touches outside the dialog do not dismiss it. The back key can still cancel it, because
        // cancelable keeps its default.
        setCanceledOnTouchOutside(false);
        tvLoading = (TextView)findViewById(R.id.tv_load);
        progressBar = (ProgressBar)findViewById(R.id.pb_loading);
        // Applies text that setText stored before the views existed.
        if (text != null) {
            tvLoading.setText(text);
        }
    }

    public TextView getTvLoading() {
        return tvLoading;
    }

    public void setTvLoading(TextView tvLoading) {
        this.tvLoading = tvLoading;
    }
     /**
      * tvLoading is looked up in onCreate, which runs on the first show(). Text set before that is
      * kept and shown then.
      */
     public void setText(String str){
         text = str;
         if (tvLoading != null) {
             tvLoading.setText(str);
         }
     }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
