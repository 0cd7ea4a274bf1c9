/*
 * Screen for posting a comment with an attached image. Tapping the clip button with no image
 * starts the inherited picker. The picked image goes to the crop activity in this package. The
 * cropped Bitmap comes back, is encoded as PNG into imageBytes, and turns the clip button red.
 * Tapping the button with an image attached asks for confirmation and clears it. The send button
 * uploads the comment and imageBytes as request 504. onResult then refreshes the message lists,
 * caches the response, and clears both the comment and the image.
 */
package pw.love.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import info.androidhive.fontawesome.FontTextView;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import text.TextSanitizer;

/**
 * 画像コメント投稿
 */
public class ImageCommentFragment extends ChatBaseFragment {
    private EditText commentInput;
    private InputMethodManager inputMethodManager;
    FontTextView clipButton;
    /**
     * Null means no image is attached; within this class only setImage assigns it, which keeps the
     * clip button color in step.
     */
    public byte[] imageBytes = null;
    /**
     * Colors the clip button gray for null and light red otherwise, then stores the bytes; it
     * works on the clipButton field, so initViews must set that field before the first call.
     */
    private void setImage(byte[] bytes, FontTextView clipBtn, int imageIcon) {
        clipButton.setTextColor(ContextCompat
                .getColor(mainActivity, bytes == null ? android.R.color.darker_gray : android.R.color.holo_red_light));
        this.imageBytes = bytes;
    }
    /**
     * Registered as a field initializer so the launcher exists before the fragment starts, which
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> imageCropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // トリミング後の画像を取得します
                Intent intent = result.getData();
                if ( intent != null ) {
                    Bitmap croppedBitmap;
                    // From API 33 the typed getParcelableExtra overload is used; older releases
                    // use the untyped one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        croppedBitmap = intent.getParcelableExtra("CROPPED_IMAGE", Bitmap.class);
                    } else {
                        croppedBitmap = intent.getParcelableExtra("CROPPED_IMAGE");
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect and the full
                    // cropped image goes into the byte array.
                    croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    setImage(stream.toByteArray(), clipButton, R.string.fa_images);
                }
            }
        }
    });
    @Override
    public void onResult(final int requestCode, final int resultCode,
                         final String status, final JSONObject data) {
        super.onResult(requestCode, resultCode, status, data);
        // Runs for every request code that reaches this method, not only 504.
        try {
            Bundle params = new Bundle();
            // Section 0 and then section 2 are each refreshed under request code 500 with the
            // response and the comment text; the same params Bundle is reused, so only the section
            // value changes between the two calls.
            params.putString("section", String.valueOf(0));
            updateMessageList(500, params, data, commentInput.getText().toString());
            params.putString("section", String.valueOf(2));
            updateMessageList(500, params, data, commentInput.getText().toString());
            // The raw response is also stored under request code 501.
            api.saveResponse(501, data);
            // The comment is cleared only after both list updates, because each of them reads the
            // comment text.
            commentInput.setText("");
            setImage(null, clipButton, R.string.fa_images);
            showMessage(getString(R.string.a101203_sended));
        } catch ( Exception e ) {
            e.printStackTrace();
            Log.e("CHAT", "[Exception] onWebApiSuccess.");
        }
    }
    @Override
    public void onFailure(final int requestCode, final int resultCode,
                         final String status) {
        super.onFailure(requestCode, resultCode, status);
    }
    @Override
    public int getLayoutId() { return R.layout.lovechat_p2101203_fgmt; }

    /**
     * 画面情報を初期化します。
     */
    @Override
    public void initViews(final View view) {
        applyMenuVisibility(R.string.a101203_lbl_title_2, true, false,
                false, true, false, false, false);
        // テキストを取得します
        this.commentInput = view.findViewById(R.id.edComment);
        // イメージクリアボタンの初期化
        this.clipButton = view.findViewById(R.id.btnClip);
        setImage(null, this.clipButton, R.string.fa_images);
        this.clipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( imageBytes == null ) {
                    pickImageClickListener.onClick(view);
                } else {
                    String message = mainActivity.getString( R.string.dialog_message_delete_image );
                    showYesNoDialog(message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setImage(null, clipButton, R.string.fa_images);
                        }
                    });
                }
            }
        });
        // 選択した画像をトリミング画面に渡します

        this.pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if ( data != null ) {
                        Intent cropIntent = new Intent();
                        // The crop screen is addressed by class name within this app's own
                        // package; the chosen image URI goes in as data and pic_select 2 as an
                        // extra.
                        cropIntent.setClassName(mainActivity.getApplication().getPackageName(),
                                mainActivity.getApplication().getPackageName() + ".CorpImageViewActivity");
                        cropIntent.setData(data.getData());
                        cropIntent.putExtra("pic_select", 2);
                        // The crop result returns through imageCropLauncher, which encodes it into
                        // imageBytes.
                        imageCropLauncher.launch(cropIntent);
                    }
                }
            }
        });

        view.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = commentInput.getText().toString();
                // Only the sanitized text is checked for being non-empty, but the unsanitized
                // comment is what gets sent, and imageBytes is passed as it is, including when it
                // is null.
                if (TextSanitizer.sanitize(comment).length() > 0) {
                    Bundle params = new Bundle();
                    params.putString("message_type", "3");
                    params.putString("target_id", "0");
                    params.putString("message", comment);
                    api.uploadFile(504, params, "upload.png", imageBytes, false);
                } else {
                    showMessage(getString(R.string.dialog_message_error_message));
                }
            }
        });

        // レイアウトのイベントを設定します
        view.findViewById(R.id.mainLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the background hides the soft keyboard; the manager is looked up again
                // on each tap.
                inputMethodManager = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }
}
