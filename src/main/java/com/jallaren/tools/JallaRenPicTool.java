/*
 * Turns account details into PNG images. Each image is written to the app's external files
 * directory under a timestamped name, added to the media store, and announced with a scan
 * broadcast so it appears in the gallery. saveAccountPic draws an existing view, found by its
 * resource name, onto a bitmap the size of the screen. createPic paints a title, the account and
 * the password onto a fixed 400 by 400 white canvas. Both stop before the media-store step if
 * writing the file fails.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JallaRenPicTool {

    //保存账号密码到指定View图片
    public static void saveAccountPic(Activity act,String accountText,String accountLayoutId){
        WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        // Width and height come from the default display, so the bitmap matches the screen rather
        // than the view.
        int width = wm.getDefaultDisplay().getWidth();//获取屏幕的宽
        int height = wm.getDefaultDisplay().getHeight();//获取屏幕的高
        // yyyyMMddHHmmss gives 14 digits with one-second resolution, so two saves of the same
        // account text within one second write to the same file.
        String fileName = "jallaren_"+accountText+"_"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()))+".png";
        String screenFile = act.getExternalFilesDir(null).getPath()+"/"+fileName;

        // accountLayoutId is a resource name, not an int id; getIdentifier looks it up in the
        // app's own package at runtime.
        View accountView = act.findViewById(act.getResources().getIdentifier(accountLayoutId, "id", act.getPackageName()));//获取View对象

        // A new ARGB_8888 bitmap starts fully transparent, so any screen area the view does not
        // cover stays transparent in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);//创建屏幕大小的bitmap
        accountView.draw(new Canvas(bitmap));

        File file = new File(screenFile);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);//压缩图片
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // insertImage copies the file into the media store as a new gallery entry titled with
            // fileName.
            MediaStore.Images.Media.insertImage(act.getContentResolver(),
                    file.getAbsolutePath(),fileName,null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Uri path = Uri.fromFile(file);
        // Asks the media scanner to index the file it has just written.
        act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path));
    }

    //保存绘制的账号密码图片
    public static void createPic(Activity activity,String title,String accountName,String password){
        // The canvas size is fixed and does not depend on the screen, so long text past the right
        // edge is cut off.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888); //创建一个空的400*400的bitmap
        Canvas canvas =new Canvas(bitmap);                                          //定义画布
        Paint paint = new Paint();                                                  //定义画笔
        paint.setColor(Color.BLACK);                                                //设置画笔颜色为黑色
        paint.setStrokeWidth(20);                                                   //设置画笔的大小
        paint.setTextSize(50);                                                      //设置文字大小
        canvas.drawColor(Color.WHITE);                                              //设置画布背景颜色

        // drawText places y on the text baseline, so with y at 50 and size 50 the title sits along
        // the top edge of the image.
        canvas.drawText(title, 50, 50, paint);                                            //绘制账号密码标识

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(20);
        paint.setTextSize(25);
        // The label comes from a string resource and is followed by a full-width colon; the line
        // sits at baseline y 150, in size 25.
        canvas.drawText(JallaRenRes.getString(activity,"jallaren_account")+"："+ accountName, 10, 150, paint); //绘制账号

        paint.setTextSize(15);
        // The password is drawn smaller, at size 15, on baseline y 250.
        canvas.drawText(JallaRenRes.getString(activity,"jallaren_password")+"："+password, 10, 250, paint);  //绘制密码


        // Unlike saveAccountPic, this name has no "jallaren_" prefix; it is simply the title
        // followed by the 14-digit timestamp.
        String fileName = title+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()))+".png";
        String screenFile = activity.getExternalFilesDir(null).getPath()+"/"+fileName;

        try {
            //压缩图片
            FileOutputStream stream = new FileOutputStream(screenFile);
            bitmap.compress(Bitmap.CompressFormat.PNG,  100, stream);
            stream.close();

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The File object is made only after a successful write, so it points at a complete PNG.
        File file = new File(screenFile);
        try {
            //插入系统相册
            MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                    file.getAbsolutePath(),fileName,null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Uri path = Uri.fromFile(file);
        //发服务通知更新多媒体库
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path));

    }
}
