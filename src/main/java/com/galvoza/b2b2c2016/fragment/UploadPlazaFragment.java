/*
 * Builds a screen for sharing a product: the product image sits in the first cell of a four-column
 * photo grid, the user picks more photos through GalleryFinal and writes a text, and a button
 * posts everything to the share endpoint. After each pick, SaveBitmap writes compressed copies in
 * the background, then turns them into strings via Bimp on the main thread and stores them in
 * imageList. uploadImg then posts those strings one by one on a worker thread and collects the
 * returned URLs in upedimageList. The send button joins those URLs with commas and posts them with
 * the user id, goods id and text. photoData and resultLists hold the same item at each index, with
 * the product at index 0, while the upload lists leave the product out.
 */
package com.galvoza.b2b2c2016.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.MyPhotoAdapterNew;
import com.galvoza.b2b2c2016.models.PlazaProductInfo;
import com.galvoza.b2b2c2016.utils.Bimp;
import com.galvoza.b2b2c2016.utils.FastDoubleClickTools;
import com.galvoza.b2b2c2016.utils.FileUtils;
import com.galvoza.b2b2c2016.utils.FrescoImageLoader;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPlazaFragment extends Fragment implements MyPhotoAdapterNew.AddMyPhoto, MyPhotoAdapterNew.MyRemove{

    View view;

    RecyclerView rv_photo;
    TextView title_tv;
    Toolbar toolbar;
    private MyPhotoAdapterNew myPhotoAdapter;

    private ArrayList<String> photoData = new ArrayList<>();

    /**
     * Kept as a field across add() calls, so the selection passed to setSelected after a pick or a
     * removal is carried into the next gallery build().
     */
    FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
    private final int REQUEST_CODE_GALLERY = 1001;
    Button button_add;
    EditText et_contant;
    private Bundle bundle;
    PlazaProductInfo info;
    private BaseActivity mActivity;
    /**
     * While true, the product image occupies index 0 of resultLists and photoData, and index 0 is
     * left out of compression and upload.
     */
    boolean isshowPro = true;
    String user_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle=getArguments();
        // The arguments must hold a PlazaProductInfo under "plazainfo"; title, first photo and
        // goodsId all read it, so a missing entry fails later with a null dereference.
        info= (PlazaProductInfo) bundle.getSerializable("plazainfo");
        // Falls back to an empty string when no id is stored, and that empty value is sent as-is
        // in both the upload and the share requests.
        user_id=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE).getString("user_id","");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       FileUtils.deleteDir();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.plaza_upload,container,false);
        toolbar=(Toolbar)view.findViewById(R.id.toolbar);
        title_tv=(TextView) view.findViewById(R.id.title_tv);
        rv_photo=(RecyclerView)view.findViewById(R.id.rv_photo);
        button_add=(Button)view.findViewById(R.id.button_add);
        et_contant=(EditText)view.findViewById(R.id.et_contant);
        return view;
    }
    String imgs_path;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar.setTitle("乐分享");
        mActivity=(BaseActivity)getActivity();
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.guanbiicon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Presses that FastDoubleClickTools rejects are ignored, so a double tap on close
                // cannot pop the back stack twice.
                if (FastDoubleClickTools.isClickAllowed()){
                    mActivity.onBackPressed();
                }
            }
        });
        title_tv.setText(info.getProductName());
        // Seeds the grid with the product image so it shows before any photo is picked; add()
        // later rebuilds photoData with the product again at index 0.
        photoData.add(info.getProductImg());
        myPhotoAdapter=new MyPhotoAdapterNew(mActivity,photoData);
        myPhotoAdapter.setAddListener(this);
        myPhotoAdapter.setMyRemove(this);
        rv_photo.setAdapter(myPhotoAdapter);
        rv_photo.setLayoutManager(new GridLayoutManager(mActivity,4));
        // GalleryFinal must be initialised before add() opens the picker, so this runs during
        // setup and not on the first tap.
        initGallery();

        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String contant=et_contant.getText().toString();
                // Only an exactly empty text is refused; a text of spaces passes and is sent.
                if ("".equals(contant)){
                    Toast.makeText(mActivity, "请添加商品介绍哦！", Toast.LENGTH_SHORT).show();
                }else {
                    // imgs_path is emptied first, so a send never carries an earlier send's URLs.
                    // For uploads "a" and "b" it becomes "a,b". With no uploads it stays empty.
                    imgs_path = "";
                    for (int i=0;i<upedimageList.size();i++){
                        if (i!=0){
                            imgs_path=imgs_path+","+upedimageList.get(i);
                        }else {
                            imgs_path=upedimageList.get(i);
                        }
                    }
                    Map<String,String> params=new HashMap<String,String>();
                    params.put("imgs_path",imgs_path);
                    params.put("userId",user_id);
                    params.put("goodsId",info.getGoodsId());
                    params.put("content",contant);
                    RequestQueue requestQueue=MySingleRequestQueue.getInstance(mActivity).getRequestQueue();
                    // The endpoint is the activity's base address plus "/app/share.htm", and the
                    // request goes through the shared Volley queue.
                    Request<JSONObject> request = new NormalPostRequest(mActivity,mActivity.getAddress()+"/app/share.htm", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String code = response.getString("code");
                                // Only "100" (success, then close) and "200" (failure toast) are
                                // handled; any other code does nothing, and a reply without "code"
                                // throws a JSONException that is only printed.
                                if ("100".equals(code)) {
                                    Toast.makeText(mActivity, "分享成功！", Toast.LENGTH_SHORT).show();
                                    mActivity.onBackPressed();
                                } else if ("200".equals(code)) {
                                    Toast.makeText(mActivity, "分享失败，请重试！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or server error only hides the activity's progress dialog
                            // 1; no message is shown and the screen stays open for another try.
                            mActivity.hideProcessDialog(1);
                        }
                    },params);
                    requestQueue.add(request);
                }

            }
        });

    }

    /**
     * Sets GalleryFinal's global config with Fresco loading and edit, rotate, crop and camera
     * enabled; add() passes its own per-open FunctionConfig that turns edit and rotate off.
     */
    private void initGallery() {
        ThemeConfig theme=new ThemeConfig.Builder()
                .build();
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(true)
                .setCropSquare(true)
                .setEnablePreview(true)
                .build();
        ImageLoader imageloader=new FrescoImageLoader(mActivity);
        CoreConfig coreConfig = new CoreConfig.Builder(mActivity, imageloader, theme)
                    .setFunctionConfig(functionConfig)
                    .setNoAnimcation(true)
                .build();
        GalleryFinal.init(coreConfig);
    }

    @Override
    public void add() {
        // The count includes the product image, so 7 entries mean product plus 6 photos. For
        // example, product plus 5 photos (6 entries) still opens the picker, and the new pick then
        // replaces the whole photo list.
        if (photoData.size()>=7){
            Toast.makeText(mActivity, "最多选区6张",Toast.LENGTH_SHORT).show();
        }else {
            FunctionConfig config = functionConfigBuilder
                    .setMutiSelectMaxSize(6)
                    .setEnableCamera(true)
                    .setEnableEdit(false)
                    .setEnableCrop(true)
                    .setEnableRotate(false)
                    .setCropSquare(true)
                    .setEnablePreview(true)
                    .build();
            // The callback does not check the request code, so any successful pick rebuilds the
            // lists.
            GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, config, new GalleryFinal.OnHanlderResultCallback() {
                @Override
                public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                    isUpImageOk = false;
                    // Both lists are emptied first because the gallery result is the full new
                    // selection, not an addition to the old one.
                    resultLists.removeAll(resultLists);
                    photoData.removeAll(photoData);
                    if (isshowPro) {
                        PhotoInfo infod=new PhotoInfo();
                        infod.setPhotoPath(info.getProductImg());
                        resultLists.add(infod);
                    }
                    resultLists.addAll(resultList);
                    imageList.remove(imageList);

                    functionConfigBuilder.setSelected(resultLists);
                    // SaveBitmap only appends to small_resultLists, so it is emptied here before
                    // each run; otherwise older compressed files would be converted and uploaded
                    // again.
                    small_resultLists.removeAll(small_resultLists);
                    for (int i = 0; i < resultLists.size(); i++) {
                        String path = resultLists.get(i).getPhotoPath().toString();
                        try {
                            FileInputStream inputStream = new FileInputStream(new File(path));
                        } catch (Exception e){ }
                        photoData.add(isshowPro && i == 0 ? path : "" + Uri.parse("file://" + path));
                        // Each added item posts one refresh message, so the grid is redrawn
                        // through MyHandler once per photo.
                        myHand.sendEmptyMessage(1);
                    }
                    new SaveBitmap().execute();
                }

                @Override
                public void onHanlderFailure(int requestCode, String errorMsg) {
                    Toast.makeText(mActivity, "选择失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * photoData and resultLists share indices, so both drop the same item, and the gallery
     * selection is then reset to what remains. For example, removing position 2 also removes
     * upload 1, because upload lists start at the first picked photo.
     */
    @Override
    public void remove(int posion) {
        photoData.remove(posion);
        resultLists.remove(posion);
        // Upload results may still be arriving, so an index is removed only when that many uploads
        // exist. upedimageList has no entry for the product image at position 0.
        if(upedimageList.size()>posion-1)
            upedimageList.remove(posion-1);
        myPhotoAdapter.notifyDataSetChanged();
        functionConfigBuilder.setSelected(resultLists);
    }

    /**
     * Writes a JPEG copy at quality 50 into the "formats" folder on external storage, named by
     * System.nanoTime() (two photos saved within one millisecond must not share a file). The File
     * is returned even when writing failed. A photo that is missing or cannot be decoded is
     * returned as it is; the encoding in SaveBitmap then skips it.
     */
    public static File saveImage(String path) {
        File appDir = new File(Environment.getExternalStorageDirectory() + "/formats/");
        if (!appDir.exists()) {
            // mkdir creates only the last folder, which is enough because the external storage
            // root already exists.
            appDir.mkdir();
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(path.toString().trim()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bm = BitmapFactory.decodeStream(fis);
        if (bm == null) return new File(path);
        // The compressed file is written from this copy, while bm is used only for decoding.
        Bitmap newBitmap = Bitmap.createBitmap(bm);
        String fileName = System.nanoTime() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    /** 图片压缩的集合 */
    List<String> small_resultLists=new ArrayList<String>();
    /**
     * Holds the strings that uploadImg sends, built by SaveBitmap in the order of
     * small_resultLists; a file that fails conversion is skipped, so this list can be shorter.
     */
    private ArrayList<String> imageList=new ArrayList<String>();
    /**
     * Receives one server URL per successful upload, in upload order, and is read by the send
     * button to build imgs_path.
     */
    private ArrayList<String> upedimageList = new ArrayList<String>();
    /**
     * Each imageList entry is sent with user_id and an empty image_mark through
     * mActivity.sendPost, and the reply is parsed as JSON. With three images where the second
     * returns status 0, upedimageList ends with one URL, the dialog is hidden and the third is not
     * sent.
     */
    public void uploadImg() {
        // Each call uploads the whole new selection, so earlier results are dropped.
        current = 0;
        upedimageList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On a failed status or an exception the loop stops with current left at that
                // image.
                while (current < imageList.size()) {
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("image", imageList.get(current));
                        map.put("user_id",user_id);
                        map.put("image_mark", "");
                        String result = mActivity.sendPost("/app/image_upload.htm", map);
                        JSONObject obj = new JSONObject(result);
                        int status = obj.getInt("status");
                        if (status == 1) {
                            upedimageList.add(obj.getJSONObject("data").getString("acc_url"));
                            current++;
                        } else {
                            mActivity.hideProcessDialog(1);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }).start();
    }
    /**
     * Index of the next imageList entry to upload, shared by uploadImg and its worker thread.
     */
    private int current = 0;
    /**
     * Must run after resultLists is rebuilt and small_resultLists is emptied, as add() does,
     * because it reads the first and appends to the second.
     */
    class SaveBitmap extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Index 0 is skipped because it is the product image, which already has a URL; each
            // other photo gets a compressed file path in small_resultLists.
            for (int i=0;i<resultLists.size();i++){
                if (i!=0){
                    small_resultLists.add(""+saveImage(resultLists.get(i).getPhotoPath().toString()))  ;
                }
            }
            return "";
        }
        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after all files are written, so imageList is rebuilt from
            // scratch and complete before uploadImg starts.
            imageList.removeAll(imageList);
            for (int i=0;i<small_resultLists.size();i++){
                try {
                    // Each compressed file is resized, turned to the orientation read from it,
                    // then converted to the string that is uploaded.
                    Bitmap bitmap = Bimp.revitionImageSize(small_resultLists.get(i).toString());
                    int degree = Bimp.readPictureDegree(small_resultLists.get(i).toString());
                    Bitmap rotateBitmap = Bimp.rotateBitmap(bitmap, degree);
                    imageList.add(Bimp.imgToBase64(rotateBitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            uploadImg();
            super.onPostExecute(s);
        }
    }
    MyHandler myHand=new MyHandler();
    /**
     * Any message, whatever its what value, causes a full refresh of the photo grid.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            myPhotoAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    }

    private boolean isUpImageOk=true;
    /**
     * PhotoInfo entries for the current grid, index-aligned with photoData and given to
     * functionConfigBuilder so the picker reopens with them selected.
     */
    List<PhotoInfo> resultLists=new ArrayList<PhotoInfo>();

}
