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

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_loading);
        // Touches outside do not cancel the dialog, but the back key still can unless
        // setCancelable(false) is called.
        setCanceledOnTouchOutside(false);
        tvLoading = (TextView)findViewById(R.id.tv_load);
        progressBar = (ProgressBar)findViewById(R.id.pb_loading);
    }

    public TextView getTvLoading() {
        return tvLoading;
    }

    public void setTvLoading(TextView tvLoading) {
        this.tvLoading = tvLoading;
    }
     /**
      * tvLoading is looked up in onCreate, which runs on the first show(). Calling setText before
      * that dereferences null.
      */
     public void setText(String str){
         tvLoading.setText(str);
     }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
