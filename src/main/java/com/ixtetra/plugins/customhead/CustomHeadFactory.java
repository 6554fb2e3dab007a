/*
 * Lets the game obtain an avatar by camera or gallery, crop it to a square through the system crop
 * activity, and learn through PickHeadCallback when the cropped file has been written. takePhoto
 * stores the crop size and output file name in fields and launches the camera or the picker.
 * onActivityResult routes each result by request code: a picked or captured image goes on to
 * clipPhoto, and the crop result fires the callback. The fields cameraSaveUri, saveUri and
 * clipFileName are written before each activity starts and read when its result arrives. That only
 * works if the host forwards onActivityResult and takePhoto runs first.
 */
package com.ixtetra.plugins.customhead;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixtetra.adapter.PlatformCallBack;
import com.ixtetra.adapter.ProxyBase;
import com.ixtetra.sdk.SDKBase;
import com.ixtetra.sdk.SDKFactory;

import java.io.File;

public class CustomHeadFactory extends SDKBase {
    /**
     * The three request codes must differ, because onActivityResult tells the camera, picker and
     * crop results apart by them alone.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 0x1;
    private static final int REQUEST_CODE_TAKE_PHOTO = 0x2;
    private static final int REQUEST_CODE_CUT_OK = 0x3;
    /**
     * Cached in onCreate and read by openCamera; before onCreate it is 0, which would select the
     * pre-N branch.
     */
    private int apiVersion;
    private ProxyBase proxy;
    private Uri saveUri;
    private Uri cameraSaveUri;
    /**
     * The 100×100 defaults apply only until takePhoto overwrites them.
     */
    private int clipWidth = 100;
    private int clipHeight = 100;
    private String cameraSaveFileName = "avatar_tmp.jpg"; // 拍照回来保存的文件名称
    private String clipFileName;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState){
        super.onCreate(activity, savedInstanceState);
        apiVersion = Build.VERSION.SDK_INT;
        debug("onCreate");
        proxy = SDKFactory.getProxy();
    }

    // type 表示拍照还是选择一个已有的照片 1拍照 2选择已有照片
    // clipWidth  表示裁减框宽度
    // clipHeight  表示裁减框高度
    // clipFileName 表示裁减后保存的文件名称
    public void takePhoto(int type, int clipWidth, int clipHeight, String clipFileName){
        debug(String.format("takePhoto(type=%d, clipWidth=%d, clipHeight=%d, clipFileName=%s)",
                type, clipWidth, clipHeight, clipFileName));
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
        this.clipFileName = clipFileName;
        // Any type other than 1 or 2 launches nothing, although the crop size and file name have
        // already been stored.
        switch (type){
            case 1: // 拍照
                openCamera();
                break;
            case 2: // 从相册选择
                openAlbum();
                break;
        }
    }

    // 通过拍照获取图片
    private void openCamera(){
        debug("Open Camera");
        debug("Android API Version: " + apiVersion);
        // 默认看一下需不需要删除已经保存的照片
        deleteSavedPhoto();
        // Kept in a field so that onActivityResult can later check the same file, e.g.
        // "file:/.../files/avatar_tmp.jpg".
        cameraSaveUri = getCameraSaveUri();
        // 拍照结果先存储到指定的位置，然后裁减
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Before N the file: URI goes directly to the camera. From N on, a MediaStore row whose
        // DATA column is the same path is inserted, and its content URI is handed over instead.
        // The camera therefore still writes to the path that is checked on return.
        if(apiVersion < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraSaveUri);
        }else{
            // Android 7.0以上不能直接传递 file:// URI，改为通过 MediaStore 插入记录获取 content URI
            Uri tempUri;
            ContentValues contentValues = new ContentValues(1);
            // getPath() drops the "file:" scheme, turning "file:/x/avatar_tmp.jpg" into
            // "/x/avatar_tmp.jpg".
            contentValues.put(MediaStore.Images.Media.DATA,cameraSaveUri.getPath());
            tempUri = mActivity.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,tempUri);
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    // 通过选择已有图片获取
    private void openAlbum(){
        debug("Open Album");
        // 默认看一下需不需要删除已经保存的照片
        deleteSavedPhoto();
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }

    // 裁减图片,要截图的图片uri
    private void clipPhoto(Uri uri) {
        // aspectX/aspectY fix a 1:1 frame even when clipWidth and clipHeight differ; the output is
        // then scaled to clipWidth×clipHeight.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", clipWidth);
        intent.putExtra("outputY", clipHeight);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // 输出格式按保存的文件名后缀决定
        if(clipFileName.endsWith(".jpg")){
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        }else{
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        }
        // Stored so that the crop result handler checks the same file the crop activity was told
        // to write.
        saveUri = getPhotoSaveUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        mActivity.startActivityForResult(intent, REQUEST_CODE_CUT_OK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel is detected from a null intent or URI, or from a missing file; the camera's file
        // may remain from an earlier capture, so its cancel is detected from resultCode.
        switch (requestCode){
            case REQUEST_CODE_PICK_PHOTO: // 从图库拿到图片回来的事件处理
                // A null intent or URI from the picker ends the flow silently, and no callback is
                // sent.
                if(data != null){
                    Uri uri = data.getData();
                    if(uri != null){
                        debug("return selected photo. uri=" + uri.toString());
                        clipPhoto(uri);     // 图片裁减
                    }
                }
                break;
            case REQUEST_CODE_TAKE_PHOTO: // 拍照结束回来的路径
                // Relies on cameraSaveUri having been set by openCamera on this same object.
                debug("return camera photo. uri=" + cameraSaveUri.toString());
                File cameraPhotoFile = new File(cameraSaveUri.getPath());
                debug("camera photo, exists=" + cameraPhotoFile.exists());
                if(resultCode == Activity.RESULT_OK && cameraPhotoFile.exists()){
                    clipPhoto(cameraSaveUri); // 图片裁减
                }
                break;
            case REQUEST_CODE_CUT_OK: // 裁减返回
                debug("return edit photo. uri=" + saveUri.toString());
                File file = new File(saveUri.getPath());
                // The output file's existence is the only success test. deleteSavedPhoto removes
                // any older crop first, so a stale file is not mistaken for a new one.
                if(file.exists()){
                    // Only success reaches the platform, as the PickHeadFinish ordinal with an
                    // empty message; cancels send nothing.
                    proxy.platformCallBackWrapper.PickHeadCallback(PlatformCallBack.ErrorCode.PickHeadFinish.ordinal(), "");
                }else{
                    // 取消了裁剪
                    debug("cancel");
                }
                break;
        }
    }

    private Uri getPhotoSaveUri() {
        return Uri.parse(getPhotoSavePath());
    }

    private Uri getCameraSaveUri() {
        return Uri.parse(getCameraSavePath());
    }

    private String getPhotoSavePath() {
        return getPath(clipFileName, true);
    }

    private String getCameraSavePath() {
        return getPath(cameraSaveFileName, true);
    }

    /**
     * With file=true the result has a "file:" prefix for Uri.parse; with false it is a plain path
     * for File. For example, a files dir "/a/files" and "head.png" give "file:/a/files/head.png"
     * or "/a/files/head.png".
     */
    private String getPath(String fileName, Boolean file){
        String pathSave;
        if(file){
            pathSave = "file:%s/" + fileName;
        }else{
            pathSave = "%s/" + fileName;
        }
        // 有存储卡则保存在外部存储，没有的话保存在应用 data 目录下
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            pathSave = String.format(pathSave, mActivity.getExternalFilesDir(""));
        }
        else {
            debug("SDCard not exist!");
            pathSave = String.format(pathSave, mActivity.getFilesDir());
        }
        return pathSave;
    }

    // 删除已经保存好的图片
    private void deleteSavedPhoto(){
        // Uses the clipFileName just set by takePhoto, so only the crop output is removed; the
        // camera's temporary file is left in place.
        File file = new File(getPath(clipFileName, false));
        if(file.exists()){
            debug("delete " + file.getPath());
            file.delete();
        }
    }
}
