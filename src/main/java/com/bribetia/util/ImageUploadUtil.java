/*
 * Manages a fixed row of image slots for upload, keeping each slot's ImageView, chosen File (null
 * while empty) and a count in parallel lists that share one index. Tapping a slot marks it in the
 * choose flags and opens a bottom dialog offering the camera or the gallery. The host Activity
 * must forward its activity results to resultActivity: request codes 1 and 2 start a crop under
 * code 3, and the crop result is stored in the marked slot. Const.choose carries the selected
 * index from prossImg to the add callback, and sumbit passes every slot through
 * Util.rotateNSaveImgFile.
 */
package com.bribetia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.xy.ycb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageUploadUtil {
    /**
     * 要上传的图片集合
     */
    public List<File> files;
    /**
     * Per-slot count handed to Util.rotateNSaveImgFile; init and delImg set it to 0, and
     * imglistener raises it by one per tap.
     */
    public List<Integer> nums;

    /**
     * Slot views in the order of the ids given to the constructor; index i here matches index i in
     * files, nums and choose.
     */
    public List<ImageView> imgs;
    /**
     * imgs是否是圆形图片
     */
    private boolean round = false;

    /**
     * 是否使用默认的图片
     * 如果不使用则被删除图片使用空字符串替换，
     * 如果使用默认图片，则使用默认图片替换。
     */
    public boolean isUseDefaultImgaes = true;


    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    /**
     * One flag per slot; the click handlers clear every flag and then set the tapped slot, so at
     * most one is true when prossImg scans the list.
     */
    private List<Boolean> choose;

    /**
     * 用于加载图片
     */
    public AQuery aq;

    /**
     * 上下文
     */
    public Activity context;
    /**
     * Set true when a slot tap opens the dialog; startPhotoZoom and the crop-result branch act
     * only while it is true, and both the crop result and a cancelled gallery pick reset it.
     */
    public boolean ischoose = false;
    public int shouldAddImageId = -1;

    /***
     *
     * @param act
     *            上下文
     * @param round
     *            imgs是否是圆形图片
     * @param rid
     *            添加图片
     * @param imgView
     *            显示的图片
     */
    public ImageUploadUtil(Activity act, boolean round, int rid,
                           int... imgView) {
        this.round = round;
        this.context = act;
        // AQuery has to exist before init runs, because init resolves every view id through aq.
        this.aq = new AQuery(act);
        init(rid, imgView);
    }

    /**
     * Rebuilds all four lists from scratch, so a second call drops any chosen files. The index i
     * is captured as num so that each listener marks its own slot. Example: ids (a, b, c) give
     * slots 0, 1 and 2, files [null, null, null] and nums [0, 0, 0].
     */
    public void init(int rid, int... imgView) {

        this.imgs = new ArrayList<ImageView>();
        this.files = new ArrayList<File>();
        this.choose = new ArrayList<Boolean>();
        this.nums = new ArrayList<Integer>();
        for (int i = 0; i < imgView.length; i++) {
            ImageView iv = this.aq.id(imgView[i]).getImageView();
            int num = i;
            // An rid of 0 means there is no separate add button to wire up.
            if (rid!=0) {
                this.aq.id(rid).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each flag is replaced in place with false (remove, then add at the same
                        // index), so the list keeps its size before slot num is set true.
                        for (int i = 0; i < choose.size(); i++) {
                            choose.remove(i);
                            choose.add(i, false);
                        }
                        choose.remove(num);
                        choose.add(num, true);
                        showChooseDlg();
                        ischoose = true;
                    }
                });
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < choose.size(); i++) {
                        choose.remove(i);
                        choose.add(i, false);
                    }
                    choose.remove(num);
                    choose.add(num, true);
                    showChooseDlg();
                    ischoose = true;
                }
            });
            // New slots start unmarked, empty and with a count of 0; files.add(i, null) appends
            // because i equals the current size.
            this.choose.add(false);
            this.imgs.add(iv);
            this.files.add(i, null);
            this.nums.add(0);
        }

    }

    /**
     * Hands each slot's file, count and view to Util.rotateNSaveImgFile with true as the third
     * argument (imglistener passes false); an empty slot passes a null file.
     */
    public void sumbit() {
        for (int i = 0; i < files.size(); i++) {
            if (files != null) {
                Util.rotateNSaveImgFile(files.get(i), nums.get(i), true,
                        imgs.get(i));
            }
        }
    }

    /**
     * 处理拍照、相册选择和裁剪的返回结果
     */
    public void resultActivity(int requestCode, int resultCode, Intent data) {

        File img = null;
        // Request codes match those started in this class: 1 for the camera and 2 for the gallery
        // (both in showChooseDlg), and 3 for the crop (startPhotoZoom).
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The camera wrote to the fixed path it was given as EXTRA_OUTPUT in
                        // showChooseDlg, so the result intent is not read and that file is cropped
                        // instead.
                        String s = Environment.getExternalStorageDirectory()
                                + "/ycb/imgs/test.jpg";
                        File f = new File(s);

                        startPhotoZoom(Uri.fromFile(f));
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startPhotoZoom(data.getData());
                        break;
                    // Cancelling the gallery pick clears ischoose, then falls through to default,
                    // which does nothing more.
                    case Activity.RESULT_CANCELED:
                        ischoose = false;
                    default:
                        break;
                }
                break;
            case 3:
                // The listener is notified even when data is null, with Const.choose as the
                // position.
                if (ischoose) {
                    if (data != null) {

                        // ImageUtil.prossFile turns the crop result intent into a File.
                        img = ImageUtil.prossFile(context, data);
                        prossImg(img);
                    }
                    if (imagesNumberChangeListener != null) {
                        imagesNumberChangeListener.add(files, imgs, Const.choose);
                    }
                    ischoose = false;
                }
                break;
            default:
                break;
        }
    }

    // 启动系统裁剪
    public void startPhotoZoom(Uri uri) {
        // Without a pending slot selection, the chosen image is not cropped and nothing reaches a
        // slot.
        if (ischoose) {

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            intent.putExtra("crop", "true");
            // Requests a 1:1 crop with a 200x200 output; return-data asks the cropper to put the
            // image in the result intent that the crop-result branch reads.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("return-data", true);

            context.startActivityForResult(intent, 3);
        }
    }

    /**
     * Finds the true flag and writes its index to Const.choose; if no flag is true, Const.choose
     * keeps its earlier value and that slot is replaced. Example: choose [false, true, false] sets
     * Const.choose to 1, stores img at files[1] and shows it in imgs.get(1).
     */
    private void prossImg(File img) {
        int i = 0;
        for (int j = 0; j < choose.size(); j++) {
            if (choose.get(j)) {
                Const.choose = j;
            }
        }
        i = Const.choose;
        files.remove(i);
        files.add(i, img);

        Bitmap bmp = BitmapFactory.decodeFile(img.getAbsolutePath());

        aq.id(imgs.get(i)).image(bmp);


    }

    /**
     * A long press opens the delete confirmation for the pressed view; returning true consumes the
     * event.
     */
    View.OnLongClickListener longListen = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showDelDlg(v);
            return true;
        }
    };

    /**
     * Finds the tapped view by identity (index 0 if no match), adds one to its count, passes the
     * new count with false to Util.rotateNSaveImgFile and stores it. Example: nums[2] = 1 becomes
     * 2.
     */
    View.OnClickListener imglistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ImageView iv = (ImageView) v;
            int i = 0;
            for (int j = 0; j < imgs.size(); j++) {
                if (imgs.get(j) == iv) {
                    i = j;
                    break;
                }
            }
            int num = nums.get(i) + 1;

            Util.rotateNSaveImgFile(files.get(i), num, false, iv);

            nums.remove(i);
            nums.add(i, num);
        }
    };
    /**
     * delImg installs this listener and longUnListen on a cleared slot; longUnListen returns
     * false, so the long press is not consumed.
     */
    View.OnClickListener imgUnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    View.OnLongClickListener longUnListen = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            return false;
        }
    };

    /**
     * Finds the slot by identity, clears its view only when isUseDefaultImgaes is false, swaps in
     * the do-nothing listeners, resets the file to null and the count to 0, then reports the slot
     * index to delete.
     */
    private void delImg(View v) {
        ImageView iv = (ImageView) v;
        int i = 0;
        for (int j = 0; j < imgs.size(); j++) {
            if (imgs.get(j) == iv) {
                i = j;
                break;
            }
        }


        if (!isUseDefaultImgaes) {
            aq.id(iv).image("");
        }

        iv.setOnClickListener(imgUnlistener);
        iv.setOnLongClickListener(longUnListen);

        files.remove(i);
        files.add(i, null);
        nums.remove(i);
        nums.add(i, 0);
        if (imagesNumberChangeListener != null) {
            imagesNumberChangeListener.delete(files, imgs, i);
        }
    }

    public void showChooseDlg() {
        // The camera output path lies inside this directory, so it is created before the dialog
        // can start the camera.
        File imgDir = new File(Environment.getExternalStorageDirectory(),
                "ycb/imgs/");
        Log.d("data", imgDir.exists() + "");
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }
        final Dialog dialog = new Dialog(context, R.style.repairDialog);
        dialog.setContentView(R.layout.dlg_photo);
        LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.llPhotoDlg);
        // The dialog is full screen width and one 3.5th of the screen height; a height of 1920
        // gives 548.
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        int hight = (int) (context.getWindowManager().getDefaultDisplay()
                .getHeight() / 3.5);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
                hight);
        ll.setLayoutParams(lp);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        LinearLayout take1 = (LinearLayout) dialog
                .findViewById(R.id.llDialogTake1);
        LinearLayout take2 = (LinearLayout) dialog
                .findViewById(R.id.llDialogTake2);
        LinearLayout exit = (LinearLayout) dialog
                .findViewById(R.id.llDialogExit);
        take1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用系统相机
                Intent cameraintent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // Const.datename keeps the same relative path that the request 1 result rebuilds.
                Const.datename = "ycb/imgs/test.jpg";
                cameraintent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(),
                                "ycb/imgs/test.jpg")));
                context.startActivityForResult(cameraintent, 1);
                dialog.dismiss();
            }
        });
        take2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The picked item's Uri returns as data under request 2 and is then cropped.
                Intent i = new Intent(Intent.ACTION_PICK, null);
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                context.startActivityForResult(i, 2);
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 弹出选择框
     */
    public void showChooseDlg(int shouldAddImageId) {
        // Stores the id and opens the dialog; unlike the slot tap handlers, it changes neither
        // choose nor ischoose.
        this.shouldAddImageId = shouldAddImageId;
        showChooseDlg();
    }

    /**
     * Confirm dismisses the dialog and then clears the pressed slot through delImg; cancel only
     * dismisses.
     */
    private void showDelDlg(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定要删除吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delImg(v);
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Returns true only when every slot holds a non-null file, and then shows a toast that the
     * upload limit is reached; an empty list also gives true.
     */
    private boolean checkimgs() {
        boolean ismax = true;
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i) == null) {
                ismax = false;
            }

        }
        if (ismax) {
            Toast.makeText(context, "已达图片上传上限", Toast.LENGTH_SHORT).show();
        }
        return ismax;
    }

    /**
     * 设置图片数量变化监听
     *
     * @param imagesNumberChangeListener 图片数量变化时的接口
     */
    public void setOnImagesNumberChangeListener(
            OnImagesNumberChangeListener imagesNumberChangeListener) {
        // Only one listener is kept, and each call replaces it; null turns the callbacks off,
        // since both call sites check for null. The lists handed to it are this object's own
        // lists.
        this.imagesNumberChangeListener = imagesNumberChangeListener;
    }

    /**
     * 图片数量变化时的接口
     */
    private OnImagesNumberChangeListener imagesNumberChangeListener = null;

    /**
     * 选择的图片数量变化回调接口
     */
    public interface OnImagesNumberChangeListener {
        /**
         * 添加图片
         */
        void add(List<File> files, List<ImageView> imgs, int position);

        /**
         * 删除图片
         */
        void delete(List<File> files, List<ImageView> imgs, int position);
    }
}
