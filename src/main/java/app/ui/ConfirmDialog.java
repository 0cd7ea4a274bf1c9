/*
 * Shows HTML content in a borderless dialog the user can't cancel. Type "0" renders the content as
 * text with clickable links in a scroll view. Any other type loads the content into a WebView and
 * gives the dialog a taller window. newInstance stores content and type in the arguments, and
 * onCreateDialog reads them back. When the dialog closes, the hosting context is told through
 * DismissListener, if the context implements it.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import pw.love.chat.R;
import pw.love.chat.WebViewFragment;

public class ConfirmDialog extends DialogFragment {

    /**
     * Read from the fragment's arguments, which newInstance sets and which survive recreation.
     */
    private String type;
    private String content;

    /**
     * Implemented by the host activity; onAttach picks it up by casting the context.
     */
    public interface DismissListener{
        public void onDismissed();
    }

    private DismissListener listener;

    public static ConfirmDialog newInstance(String content, String type){
        ConfirmDialog dlg = new ConfirmDialog();
        // Back presses and outside taps don't close the dialog, so the close button is the user's
        // way out.
        dlg.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("content", content);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            this.listener = (DismissListener) context;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState){
        type = requireArguments().getString("type");
        content = requireArguments().getString("content");
        Dialog dlog = new Dialog(getActivity());
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        dlog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlog.setContentView(R.layout.lovechat_popup_confirm_dialog);

        dlog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ScrollView sc_normal = dlog.findViewById(R.id.sc_normal);
        // Only one of the scroll view and the WebView is shown, chosen by the same type check as
        // the branch below.
        sc_normal.setVisibility(type.equals("0") ? View.VISIBLE : View.GONE);

        WebView webview = dlog.findViewById(R.id.webview);
        webview.setVisibility(type.equals("1") ? View.VISIBLE : View.GONE);

        if(type.equals("0")){
            TextView txtInfoMessage = dlog.findViewById(R.id.txtInfoMessage);

            Spanned html = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY);
            // Without LinkMovementMethod, links in the rendered text would show but not respond to
            // taps.
            txtInfoMessage.setMovementMethod(LinkMovementMethod.getInstance());
            txtInfoMessage.setText(html);

            WindowManager.LayoutParams params = dlog.getWindow().getAttributes();
            // For example, a 1080x1920 screen gives a 972x960 window, which is 90% of the width
            // and 50% of the height.
            int width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
            int height = (int)(getResources().getDisplayMetrics().heightPixels*0.50);
            params.height = height;
            params.width = width;
            dlog.getWindow().setAttributes(params);
            dlog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }else{
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Page navigation inside the WebView is handled by WebViewFragment's client, built
            // with the activity.
            webview.setWebViewClient(new WebViewFragment.LoadingWebViewClient(getActivity()));
            // The content is passed as an HTML string with no base URL, so relative links have
            // nothing to resolve against.
            webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

            WindowManager.LayoutParams params = dlog.getWindow().getAttributes();
            int width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
            // The WebView variant takes 95% of the screen height instead of 50%.
            int height = (int)(getResources().getDisplayMetrics().heightPixels*0.95);
            params.height = height;
            params.width = width;
            dlog.getWindow().setAttributes(params);
            dlog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dlog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs however the dialog closes, including the close button's dismiss().
        super.onDismiss(dialog);
        if(listener != null){
            listener.onDismissed();
        }
    }
}
