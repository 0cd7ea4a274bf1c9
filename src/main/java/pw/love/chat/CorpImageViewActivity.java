/*
 * Loads the image at the intent's data URI into a crop view and sets its output size and crop mode
 * from the "pic_select" extra. The setting button starts an asynchronous crop, and saveCallback
 * returns the bitmap to the caller as the "CROPPED_IMAGE" extra with RESULT_OK. The cancel button
 * returns RESULT_CANCELED with an empty intent.
 */
package pw.love.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

public class CorpImageViewActivity extends Activity {

    public static int pickMode;

    private CropImageView cropView;
    private RectF cropRect = null;
    private Uri outputUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lovechat_corpimageview);

        final Uri uri = getIntent().getData();
        // Without the extra the value is 2, so a caller that passes nothing gets the 9:16 frame
        // and 400x400 output. A value of 1 only sets 200x200 output, and any other value leaves
        // every setting at the view's defaults.
        final int picSelect = getIntent().getIntExtra("pic_select", 2);

        cropView = findViewById(R.id.cropImageView);
        if (picSelect == 1){
            cropView.setOutputWidth(200);
            cropView.setOutputHeight(200);
        }
        if (picSelect == 2){
            cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
            cropView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
            cropView.setOutputWidth(400);
            cropView.setOutputHeight(400);
        }
        // Loading runs asynchronously and reports to loadCallback, whose success and error
        // handlers both take no action.
        cropView.load(uri).initialFrameRect(cropRect).useThumbnail(true).execute(loadCallback);

        findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.crop(outputUri).execute(saveCallback);
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

    }

    private final LoadCallback loadCallback = new LoadCallback() {
        @Override public void onSuccess() {
            //crop view 初期表示ロード完了

        }

        @Override
        public void onError(Throwable e) {
        }
    };

    private final CropCallback saveCallback = new CropCallback() {
        @Override public void onSuccess(Bitmap bitmap) {
            //crop view 編集完了
            Intent intent = new Intent();
            // The cropped bitmap travels inside the result intent as a Parcelable extra.
            intent.putExtra("CROPPED_IMAGE", bitmap);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onError(Throwable e) {
            // The activity stays open after a failed crop, so the user can change the frame and
            // press the button again.
            Toast.makeText(getApplicationContext(),"画像サイズをみなおしてください",Toast.LENGTH_SHORT).show();
        }
    };
}
