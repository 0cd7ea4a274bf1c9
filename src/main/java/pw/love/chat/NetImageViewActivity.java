/*
 * Shows the image at the "image_url" extra full screen in a Volley NetworkImageView, using the
 * app-wide request queue and image cache, and closes when the image is tapped.
 */
package pw.love.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import pw.love.chat.cmn.ChatApplication;

public class NetImageViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must be called before setContentView, since window features cannot
        // change after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lovechat_activity_netimageview);

        final String imgUrl = getIntent().getStringExtra("image_url");
        final NetworkImageView imgView = findViewById(R.id.imgView);
        // Each open builds a new ImageLoader from ChatApplication.requestQueue and imageCache.
        imgView.setImageUrl(imgUrl, new ImageLoader(
                ChatApplication.requestQueue, ChatApplication.imageCache));

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
