/*
 * Starts the camera, gallery-pick and crop activities with request codes 10003, 10004 and 10005,
 * then turns what they return into a local image file. The camera path keeps a generated target
 * path in the static ImageName and also saves it under the preference key "select_img_ImageName",
 * which the crop and camera-processing steps read back when the field is null or empty. Each
 * process method does its work in an AsyncTask's doInBackground and hands the resulting File, or
 * null on failure, to an ImageProcessBack in onPostExecute on the UI thread. The camera and
 * gallery paths pass the image bytes to ImageUtil.PicZoom2 with 800 by 800, rotate by any positive
 * degree reported for the source, and write the bitmap out with IOUtil.makeLocalImage.
 */
package com.drabeno.util.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.drabeno.util.IOUtil;
import com.drabeno.util.ImageUtil;
import com.drabeno.util.MagicWandCleanSP;
import com.fendato.magicwand_X.MagicWandApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Description:拍照、选择相册、剪切图片的回调
 */
public class PicCallBackUtils
{
    /**
     * Path of the file the camera was asked to write. toCamera sets it, and startPhotoZoom and
     * processCameraBackData read it. Those two reload it from the preference when it is null or
     * empty.
     */
    public static String ImageName;

    /**
     * 剪裁图片
     */
    public static void startPhotoZoom(Uri uri, Fragment f, Activity a, boolean isfragment) throws Exception{
        // Without a uri, the crop works on the last camera file, so a call with null only makes
        // sense after toCamera.
        if(uri == null){
            if(ImageName == null || "".equals(ImageName)){
                ImageName = (String) new MagicWandCleanSP(MagicWandApplication.getContext()).getSp(String.class, "select_img_ImageName");
            }
            // If neither the field nor the preference gives a path, ImageName is still null here
            // and new File(null) throws NullPointerException, which leaves through the declared
            // throws Exception.
            uri = Uri.fromFile(new File(ImageName));
        }
        // Asks for a 1:1 crop scaled to 300 by 300 and returned as data in the result, which is
        // the Bitmap that processCutBackData takes.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);

        // The result goes to the parent fragment when isfragment is true, otherwise to f, and to
        // the activity a only when f is null. So a must be non-null whenever f is null, and f must
        // have a parent fragment when isfragment is true.
        if(f!=null)
        {
            if(isfragment){
                f.getParentFragment().startActivityForResult(intent, 10005);
            }else{
                f.startActivityForResult(intent, 10005);
            }
        }
        else
        {
            a.startActivityForResult(intent, 10005);
        }

    }

    public static void toCamera(Fragment f, Activity a, boolean isfragment)
    {
        // Picks a new random name under IOUtil.IMAGEPATH, for example IMAGEPATH/<random>.jpg, on
        // every call, replacing any earlier path.
        ImageName = IOUtil.IMAGEPATH + File.separator + IOUtil.generateRandomFilename()+".jpg";
        // Saves the same path under "select_img_ImageName", the key read back in startPhotoZoom
        // and processCameraBackData.
        new MagicWandCleanSP(MagicWandApplication.getContext()).setSps(ImageName,
                "select_img_ImageName");
        Intent in=new Intent("android.media.action.IMAGE_CAPTURE");
        // EXTRA_OUTPUT makes the camera write the picture to ImageName, the file
        // processCameraBackData later reads.
        in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImageName)));
        in.putExtra("android.intent.extra.screenOrientation",0);

        // Same dispatch rule as in startPhotoZoom, with request code 10003 marking a camera
        // result.
        if(f!=null)
        {
            if(isfragment){
                f.getParentFragment().startActivityForResult(in, 10003);
            }else{
                f.startActivityForResult(in, 10003);
            }
        }
        else
        {
            a.startActivityForResult(in, 10003);
        }
    }

    /**
     * Opens an image picker over external images with request code 10004. The uri it returns is
     * what processPhotoBackData expects.
     */
    public static void toPhoto(Fragment f, Activity a, boolean isfragment)
    {
        //设置Action属性
        Intent in=new Intent(Intent.ACTION_PICK,null);
        //设置数据URI和类型
        in.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        if(f!=null)
        {
            if(isfragment){
                f.getParentFragment().startActivityForResult(in, 10004);
            }else{
                f.startActivityForResult(in, 10004);
            }
        }
        else
        {
            a.startActivityForResult(in, 10004);
        }

    }

    /**
     * Receives the written file, or null when no file was produced. It is called from
     * onPostExecute, so it runs on the UI thread.
     */
    public interface ImageProcessBack
    {
        public void onImageProcessBack(File fImageFile);
    }

    // 启动一个线程，来“一次性“取完后台图片
    public void processCameraBackData(final ImageProcessBack oImageProcessBack)
    {
        // The Integer parameter and progress types are unused. The task is started with a single
        // dummy value of 0.
        new AsyncTask<Integer, Integer, File>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected File doInBackground(Integer... params)
            {
                File oFile = null;
                // Recovers the path from the preference when the static field was cleared since
                // toCamera ran.
                if(ImageName == null || "".equals(ImageName)){
                    ImageName = (String) new MagicWandCleanSP(MagicWandApplication.getContext()).getSp(String.class, "select_img_ImageName");
                }
                // If there is no path or the file does not exist, no work is done and the callback
                // gets null.
                if(ImageName != null && !"".equals(ImageName)){
                    File oTempFile = new File(ImageName);
                    if (IOUtil.fileExists(ImageName))
                    {
                        // 获得拍照得到的
                        FileInputStream fis = null;
                        Bitmap oBitMap = null;
                        try
                        {
                            fis = new FileInputStream(oTempFile);
                            // The buffer is sized from available() and filled by one read call
                            // before decoding.
                            byte[] bt = new byte[fis.available()];
                            fis.read(bt);
                            oBitMap = ImageUtil.PicZoom2(bt, 800, 800);
                            // Only a positive degree rotates the bitmap. For example, 90 rotates
                            // it, and 0 keeps it as decoded.
                            int degree = IOUtil.rotateBitmapDegreeIfNeed(oTempFile.getAbsolutePath());
                            if (degree > 0)
                            {
                                oBitMap = IOUtil.rotateBitmapByDegree(oBitMap, degree);
                            }
                            oFile = IOUtil.makeLocalImage(oBitMap,null);
                        }
                        catch (Exception e)
                        {
                            // Any failure while reading, decoding, rotating or writing makes the
                            // callback receive null rather than a partial file.
                            oFile = null;
                        }
                        finally
                        {
                            try
                            {
                                if (fis != null)
                                {
                                    fis.close();
                                }
                                // The bitmap is recycled once written, since only the file goes on
                                // to the callback. This runs whether or not writing succeeded.
                                if (oBitMap != null && !oBitMap.isRecycled())
                                {
                                    oBitMap.recycle();
                                }
                                System.gc();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                return oFile;
            }

            @Override
            protected void onPostExecute(File oFile)
            {
                // Only this method checks the callback for null. The other two call it
                // unconditionally.
                if (oImageProcessBack != null)
                {
                    oImageProcessBack.onImageProcessBack(oFile);
                }
            }
        }.execute(new Integer[]
                { 0 });
    }

    /**
     * Reads the picked image through the ContentResolver, then scales, rotates and writes it the
     * same way as the camera path.
     */
    public void processPhotoBackData(final Uri uri, final ImageProcessBack oImageProcessBack)
    {
        new AsyncTask<Integer, Integer, File>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected File doInBackground(Integer... params)
            {
                ContentResolver resolver = MagicWandApplication.getContext().getContentResolver();
                File oFile = null;
                if (uri != null)
                {
                    Bitmap oBitMap = null;
                    FileInputStream fis = null;
                    try
                    {
                        // The cast accepts only a FileInputStream. A provider that returns another
                        // stream type causes a ClassCastException, which the catch turns into a
                        // null file.
                        fis = (FileInputStream) resolver.openInputStream(uri);
                        // A provider may stream through a pipe, so the picture is read to its end.
                        ByteArrayOutputStream read = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        // Copies 8192-byte chunks until read returns -1. For example, a 20000-byte
                        // image arrives as 8192, 8192 and 3616 bytes.
                        for (int n; (n = fis.read(chunk)) != -1; )
                        {
                            read.write(chunk, 0, n);
                        }
                        byte[] bt = read.toByteArray();
                        oBitMap = ImageUtil.PicZoom2(bt, 800, 800);
                        // The rotation is taken from the file path resolved from the uri, not from
                        // the bytes just read.
                        int degree = IOUtil.rotateBitmapDegreeIfNeed(IOUtil.getImageAbsolutePath(MagicWandApplication.getContext(), uri));
                        if (degree > 0)
                        {
                            oBitMap = IOUtil.rotateBitmapByDegree(oBitMap, degree);
                        }
                        oFile = IOUtil.makeLocalImage(oBitMap,null);
                    }
                    catch (Exception e)
                    {
                        // Any failure, including a missing provider stream, ends with a null file
                        // for the callback.
                        oFile = null;
                    }
                    finally
                    {
                        if (fis != null)
                        {
                            try
                            {
                                fis.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // Recycling and the gc request only happen when a bitmap was decoded.
                        if (oBitMap != null && !oBitMap.isRecycled())
                        {
                            oBitMap.recycle();
                            System.gc();
                        }

                    }
                }
                return oFile;
            }

            @Override
            protected void onPostExecute(File oFile)
            {
                // oImageProcessBack must be non-null here, since it is called without a check.
                oImageProcessBack.onImageProcessBack(oFile);
            }
        }.execute(new Integer[]
                { 0 });
    }

    /**
     * Writes the Bitmap returned by the crop to a local file without scaling or rotating it. bp is
     * not recycled here, so the caller keeps ownership.
     */
    public void processCutBackData(final Bitmap bp, final ImageProcessBack oImageProcessBack)
    {
        new AsyncTask<Integer, Integer, File>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected File doInBackground(Integer... params)
            {
                File oFile = null;
                try
                {
                    oFile = IOUtil.makeLocalImage(bp, null);
                }
                catch (IOException e)
                {
                    // Only IOException is caught. In that case the callback gets null, while other
                    // exceptions are not handled here.
                    e.printStackTrace();
                }
                return oFile;
            }

            @Override
            protected void onPostExecute(File oFile)
            {
                oImageProcessBack.onImageProcessBack(oFile);
            }
        }.execute(new Integer[]
                { 0 });
    }
}
