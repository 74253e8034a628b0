/*
 * Hosts the app's five-tab home screen and acts as a hub for broadcasts, push payloads and image
 * results. A permission-guarded broadcast receiver reads a "tab" extra and either opens the photo
 * picker or camera, refreshes a tab's fragment by its tag, or logs the user out; a separate
 * "getui_message" extra is parsed into an ApproveMsg and routed to a detail screen by its scene
 * type, then marked read. Picked or captured images pass through onActivityResult into a square
 * crop, the base class uploads the crop, and endUpImg posts the resulting URL as the staff icon.
 * Every server call goes through TextHandler with a request code, and onTextSuccess switches on
 * that code, treating result code 1 as success and -3 as an expired session.
 */
package com.quanotra.property.activity.main;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.quanotra.property.R;
import com.quanotra.property.VFunApplication;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.exam.ExamExplainActivity;
import com.quanotra.property.activity.notify.NotifyDetailsActivity;
import com.quanotra.property.activity.notify.QuestionnaireActivity;
import com.quanotra.property.activity.service.ServiceDetailsActivity;
import com.quanotra.property.activity.task.TaskDetailsActivity;
import com.quanotra.property.entity.ApproveMsg;
import com.quanotra.property.entity.ClockPostion;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.User;
import com.quanotra.property.fragment.ApplicationFragment;
import com.quanotra.property.fragment.ClockInMainFragment;
import com.quanotra.property.fragment.LinkmenFragment;
import com.quanotra.property.fragment.MessageFragment;
import com.quanotra.property.fragment.MyselfFragment;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.photopicker.PhotoPickerIntent;
import com.quanotra.property.framework.photopicker.SelectModel;
import com.quanotra.property.getui.DemoIntentService;
import com.quanotra.property.getui.DemoPushService;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.BusinessUtils;
import com.quanotra.property.util.CacheActivity;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class MainActivity extends BaseActivity implements OSSUitls.OSSUploadCallback {
	public static final String ACTION_LINKLIST = "ACTION_LINKLIST";
	public static final String BROADCAST_PERMISSION = "com.quanotra.property.permission.BROADCAST";
	private FrameLayout fl_content;
	private FragmentTabHost tabhost;
	/**
	 * These three arrays are parallel: index i gives the fragment class, the tab tag and the icon
	 * of tab i. Fragments are later looked up with findFragmentByTag(tabName[n]), so reordering
	 * one array without the others makes those casts hit the wrong fragment.
	 */
	private Class fragment[] = { MessageFragment.class, ClockInMainFragment.class, ApplicationFragment.class, LinkmenFragment.class, MyselfFragment.class };
	private String tabName[] = {"消息","考勤","工作", "通讯录", "我的" };
	private int imageRes[] = { R.drawable.main_tab_exchange_selector,R.drawable.tab_clock_selector, R.drawable.main_tab_work_selector, R.drawable.main_tab_linkmen_selector,R.drawable.main_tab_myself_selector };
	public static final String CHOOSE_PICTRUE = "choose_pictrue";
	public static final String TAKE_PHOTO = "take_photo";
	private String imagePath;
	private ProgressDialog proDialog;
	private String cacheImagePath;
    /**
     * Request codes passed to TextHandler so that onTextSuccess and onTextFailure can tell which
     * post a response belongs to; each value must stay distinct.
     */
    private static final int UPDATE_STAFF_INFO_CODE = 1;
    private static final int SIGN_READ_MESSAGE_CODE = 2;
    private static final int CHECK_UPDATE_CODE = 3;
	/**
	 * Registered in onCreate with BROADCAST_PERMISSION, so only senders holding that permission
	 * can deliver to it, and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = "";
			// With no intent or no "tab" extra, action stays empty, matches no case, and only the
			// push-payload check below runs.
			if (null != intent && null != intent.getStringExtra("tab")) {
				action = intent.getStringExtra("tab");
			}
			switch (action) {
			case CHOOSE_PICTRUE:
				// Opens the single-select picker with the base class's current selection; the
				// chosen path comes back to onActivityResult under request code 10.
				if(canChoosePhone){
					PhotoPickerIntent intent2 = new PhotoPickerIntent(context);
					intent2.setSelectModel(SelectModel.SINGLE);
			        intent2.setMaxTotal(1);
			        intent2.setSelectedPaths(dataList);
			        startActivityForResult(intent2, 10);
				}else{
					showShortToast("不可选择照片");
				}
				break;
			case TAKE_PHOTO:
				takePhoto();
				break;
			// Resets the contacts tab to its own list and reloads both contacts and location data
			// for it.
			case "refreLink":
				LinkmenFragment fg = ((LinkmenFragment)getSupportFragmentManager().findFragmentByTag(tabName[3]));
				fg.changeToUs();
				fg.getContactList();
				fg.locationRefresh();
				break;
			case "menu":
				ApplicationFragment apply = ((ApplicationFragment)getSupportFragmentManager().findFragmentByTag(tabName[2]));
				if(apply!= null){
					apply.updateMenu();
				}
				break;
			case "noDo":
				ApplicationFragment ap = ((ApplicationFragment)getSupportFragmentManager().findFragmentByTag(tabName[2]));
				if(ap!=null){
					ap.getUndoWorkNum();
				}
				break;
			// Handles an invalidated session: clears the login, starts the password login screen
			// as a fresh task, and removes all of this app's notifications before closing the home
			// screen.
			case "close":
				showShortToast("当前账号失效，请重新登录！！");
				BusinessUtils.userOut();
				Intent intent2 = new Intent(MainActivity.this,PasswordLoginActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			    mNotificationManager.cancelAll();
				finish();
				break;
			case "message":
				MessageFragment messageFragment = ((MessageFragment)getSupportFragmentManager().findFragmentByTag(tabName[0]));
				messageFragment.refresh();
				break;
			}
			// Processed independently of the "tab" switch, so one broadcast can both refresh a tab
			// and deliver a push payload.
			String payload = "";
			if(null != intent){
				payload = intent.getStringExtra("getui_message");
			}
			if(!TextUtils.isEmpty(payload)){
				getuiMessage(payload);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Publishes this instance through a static application field so code outside the activity
		// can reach the home screen.
		VFunApplication.mHomeActivity = this;
		CacheActivity.addActivity(this);
		// Push SDK setup runs before the tabs are built; the registered intent service is what
		// receives push messages for the app.
		PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_LINKLIST);
		filter.addAction("GETUI_MESSAGE");
		// Both actions share one receiver; onReceive ignores the action string and decides by the
		// "tab" and "getui_message" extras instead.
		registerReceiver(receiver, filter, BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Entry point for a push payload in JSON form. It opens the matching detail screen, then marks
	 * the message read on the server.
	 */
	public void getuiMessage(String payload){
		// Empties the shared payload buffer so the same push is not handled again elsewhere.
		VFunApplication.payloadData.setLength(0);
		if(!TextUtils.isEmpty(payload)){
			Gson gson= new Gson();
			ApproveMsg result = gson.fromJson(payload, new TypeToken<ApproveMsg>(){}.getType());
			// Routes by scene type: workflow scenes open approvals, task scenes open task details,
			// service-request scenes open service details, and notify scenes open the notice,
			// questionnaire or exam screens. Each passes msgBusiId under the key that screen
			// expects.
			if("WorkFlowToDo".equals(result.getSceneType())||"WorkFlowEnd".equals(result.getSceneType())||"WorkFlowCc".equals(result.getSceneType())){
					Intent intent = new Intent(MainActivity.this,ApproveDetailsActivity.class);
					intent.putExtra("message", result.getInstName());
					intent.putExtra("taskId", result.getMsgBusiId());
					startActivity(intent);
			}else if("OaNotifyQues".equals(result.getSceneType())){
				Intent intent = new Intent(MainActivity.this,QuestionnaireActivity.class);
				intent.putExtra("notifyId", result.getMsgBusiId());
				intent.putExtra("time", result.getArriveDate());
				startActivity(intent);
			}else if("CustNotifyPublish".equals(result.getSceneType())){
				Intent intent = new Intent(MainActivity.this,NotifyDetailsActivity.class);
				intent.putExtra("notifyId", result.getMsgBusiId());
				intent.putExtra("notifyType", "custNotify");
				intent.putExtra("notifyUrl", result.getMsgUrl());
				startActivity(intent);
			}else if("OaNotify".equals(result.getSceneType())){
				Intent intent = new Intent(MainActivity.this,NotifyDetailsActivity.class);
				intent.putExtra("notifyId", result.getMsgBusiId());
				// The notice URL gets the current user's token and an Android channel parameter
				// appended, so the page can identify the reader.
				intent.putExtra("notifyUrl", result.getMsgUrl()+"&token="+APPCache.user.getTokenId()+"&channel=ANDR");
				startActivity(intent);
			}else if("PubTaskDeadlineMsg".equals(result.getSceneType())
					|| "PubTaskSubmit".equals(result.getSceneType())
					|| "PubTaskRevoke".equals(result.getSceneType())
					|| "PubTaskAppoint".equals(result.getSceneType())
					|| "PubTaskFinish".equals(result.getSceneType())
					|| "TaskRemarkMsg".equals(result.getSceneType())){
				Intent intent = new Intent(MainActivity.this,TaskDetailsActivity.class);
				intent.putExtra("taskId", result.getMsgBusiId());
				startActivity(intent);
			}else if("SrFinish".equals(result.getSceneType())
					|| "SrOverrule".equals(result.getSceneType())
					|| "SrHandler".equals(result.getSceneType())
					|| "StaffSrMsg".equals(result.getSceneType())
					|| "SrComplaintUp".equals(result.getSceneType())
					|| "PraiseReport".equals(result.getSceneType())
					|| "ServiceRemarkMsg".equals(result.getSceneType())
					|| "SrTimeDelay".equals(result.getSceneType())){
				Intent intent = new Intent(MainActivity.this,ServiceDetailsActivity.class);
				intent.putExtra("orderId", result.getMsgBusiId());
				startActivity(intent);
			}else if("OaNotifyTest".equals(result.getSceneType())){
				Intent intent = new Intent(MainActivity.this,ExamExplainActivity.class);
				intent.putExtra("notifyId", result.getMsgBusiId());
				startActivity(intent);
			}
			// This list names the same twenty-one scene types routed above. Those are marked read
			// at once, but only when a message id is present; any other type falls to the dialog,
			// where the user confirms reading instead.
			if("OaNotifyQues".equals(result.getSceneType())
					|| "WorkFlowToDo".equals(result.getSceneType())
					|| "CustNotifyPublish".equals(result.getSceneType())
					|| "OaNotify".equals(result.getSceneType())
					|| "PubTaskDeadlineMsg".equals(result.getSceneType())
					|| "PubTaskSubmit".equals(result.getSceneType())
					|| "PubTaskRevoke".equals(result.getSceneType())
					|| "PubTaskAppoint".equals(result.getSceneType())
					|| "PubTaskFinish".equals(result.getSceneType())
					|| "SrFinish".equals(result.getSceneType())
					|| "SrOverrule".equals(result.getSceneType()) 
					|| "SrHandler".equals(result.getSceneType()) 
					|| "StaffSrMsg".equals(result.getSceneType()) 
					|| "SrComplaintUp".equals(result.getSceneType()) 
					|| "PraiseReport".equals(result.getSceneType()) 
					|| "ServiceRemarkMsg".equals(result.getSceneType()) 
					|| "WorkFlowEnd".equals(result.getSceneType())
					|| "WorkFlowCc".equals(result.getSceneType())
					|| "OaNotifyTest".equals(result.getSceneType())
					|| "SrTimeDelay".equals(result.getSceneType())
					|| "TaskRemarkMsg".equals(result.getSceneType())){
				if(!TextUtils.isEmpty(result.getMsgId())){
					signReadRequest(result.getMsgId());
				}
			}else{
				showReadDialog(result.getMsgId(),result.getPushContent());
			}
		}
		
	}
	/**
	 * Shows the push text in a modal dialog. The read request is sent only when the positive
	 * button is tapped with a non-empty id, so dismissing the dialog any other way leaves the
	 * message unread.
	 */
	private void showReadDialog(final String messageId,String content){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle("消息内容"); 
	    builder.setMessage(content); 
	    builder.setPositiveButton("已读", new DialogInterface.OnClickListener(){
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!TextUtils.isEmpty(messageId)) {
					signReadRequest(messageId);
				}
				
			}
		});
		builder.create().show(); 
	}
	private long clickBackTime = 0;
	/**
	 * Builds one tab per array index, then starts the version check, so it runs once per activity
	 * creation.
	 */
	private void initView() {
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Attaches the tab host to the support fragment manager with fl_content as the container;
		// tabs must not be added before this call.
		tabhost.setup(this, getSupportFragmentManager(), R.id.fl_content);
		for (int i = 0; i < fragment.length; i++) {
			TabHost.TabSpec spec = tabhost .newTabSpec(tabName[i]) .setIndicator(getTabViewStyle(i));
			tabhost.addTab(spec, fragment[i], null);
			tabhost.getTabWidget().setDividerDrawable(null);
		}
		chechedAppUpdate();
	}
	/**
	 * Asks the server for the app version parameter; the reply is handled under CHECK_UPDATE_CODE
	 * in onTextSuccess.
	 */
	private void chechedAppUpdate(){
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("simpleParam", "SYS.WYAPP.VERSION");
		HttpClientUtils.newClient().post("https://app.example/rest/wy/pub/getParamsValue", params, new TextHandler(CHECK_UPDATE_CODE,this));
	}
	/**
	 * Does nothing without a logged-in user. On success the message tab is refreshed in
	 * onTextSuccess so the read state shows up.
	 */
	public void signReadRequest(String messageId){
		if(APPCache.user !=null){
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
	        params.put("simpleParam", messageId);
	        HttpClientUtils.newClient().post("https://app.example/rest/wy/message/markMsgReaded", params,  new TextHandler(SIGN_READ_MESSAGE_CODE,this));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. It also stops the location client that the
		// clock-in fragment keeps in a static field, since that client is not tied to any one
		// fragment's lifecycle.
		unregisterReceiver(receiver);
		if(ClockInMainFragment.mLocationClient !=null){
    		ClockInMainFragment.mLocationClient.stop();
    	}
	}

	/**
	 * Inflates a fresh indicator view for tab i from the icon and name at the same index.
	 */
	private View getTabViewStyle(int i) {
		View style = View.inflate(this, R.layout.tab_style, null);
		ImageView tab_image = (ImageView) style.findViewById(R.id.iv_icon);
		TextView tv_name = (TextView) style.findViewById(R.id.tv_name);
		tab_image.setImageResource(imageRes[i]);
		tv_name.setText(tabName[i]);
		return style;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 10 is the photo picker, 200 the camera or gallery return, 333 the crop
		// result and 444 the clock-in location choice.
		switch (requestCode) {
		case 10:
			if(data != null){
				ArrayList<String> list = data.getStringArrayListExtra("select_result");
					if (null != list && !list.isEmpty() && list.size() > 0) {
				        File f = new File(list.get(0));
				        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				        	getImageContentUri(this, f);
				        } else {
				            Uri contentUri = Uri.fromFile(f);
				        }
						// Crops the first selected path whatever the Uri steps above produced,
						// because startPhotoZoom builds its own Uri from the path.
						startPhotoZoom(list.get(0));
					}
				}
			break;
		// Starts from mImagePath, the capture path the base class holds, and replaces it with a
		// path resolved from the returned Uri when one is given.
		case 200: {
				Uri uri = null;
				String photoSdPath = mImagePath;
				if (null != data && null != data.getData()) {
					uri = data.getData();
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(uri,new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					// A null cursor means the resolver could not serve the Uri directly, so
					// APPUtils derives another Uri from the intent; a non-null cursor is only a
					// probe and is closed straight away.
					if (cursor == null) {
						uri = APPUtils.getUri(this, data);
					} else {
						cursor.close();
					}
					photoSdPath = APPUtils.getFilePathByFileUri(this, uri);
					// If the Uri yields no file path, this falls back to the capture path, so a
					// camera shot saved to mImagePath is still cropped.
					if (photoSdPath == null || "".equals(photoSdPath)) {
						photoSdPath = mImagePath;
					}
				}
				File file = new File(photoSdPath);
				if (file.exists()) {
					File fileImg = new File(photoSdPath);
					if (!fileImg.exists() || fileImg == null || TextUtils.isEmpty(photoSdPath)) {
						return;
					} else{
						startPhotoZoom(photoSdPath);
					}
				}
			}
			break;
		case 333:
			// The crop result can arrive in two ways: a small bitmap in the "data" extra, or a
			// file written to cropImagPath through the output Uri set in startPhotoZoom. Either
			// way baseImgList ends up with exactly one path before the upload starts.
			if (data != null) {
				File fileImg;
				Bundle extras = data.getExtras();
				Bitmap bm = null;
				if (null != extras) {
					bm = extras.getParcelable("data");
				}
				if (null != bm) {
					File file = new File(saveImageToPhoto(bm).getPath());
					String photoSdPath = file.getPath();
					if(TextUtils.isEmpty(photoSdPath)){
						return;
					}
					// Uploads a head thumbnail made from the saved bitmap rather than the bitmap
					// file itself; an empty thumbnail path stops the upload.
					cacheImagePath =APPUtils.getHeadImageThumbnail(this, photoSdPath);
					if(TextUtils.isEmpty(cacheImagePath)){
						return;
					}
					baseImgList.clear();
					baseImgList.add(cacheImagePath);
					startUpImage();
				} else {
					// No bitmap came back, so the cropped image is read from the file the crop
					// activity wrote to.
					fileImg = new File(cropImagPath);
					if (!fileImg.exists() || fileImg == null|| TextUtils.isEmpty(cropImagPath)) {
						return;
					} else {
						baseImgList.clear();
						baseImgList.add(cropImagPath);
						startUpImage();
					}
				}
			}
			break;
		case 444:
			// Reloads the stored clock-in position into the fragment's static field, then shows
			// its name in the address view in the normal text color.
			ClockInMainFragment.clockPostion = DataSupport.findFirst(ClockPostion.class);
			if(ClockInMainFragment.clockPostion!=null){
				$TextView(R.id.tv_address).setText(ClockInMainFragment.clockPostion.getPointName());
				$TextView(R.id.tv_address).setTextColor(getResources().getColor(R.color.black_de));
			}
			// Asks the clock-in tab, when it exists, to re-check the range against the newly
			// chosen position.
			ClockInMainFragment fragment = (ClockInMainFragment)getSupportFragmentManager().findFragmentByTag(tabName[1]);
			if(fragment != null){
				fragment.getRange();
			}
			
			
			break;
		default:
			break;
		}
	}
	/**
	 * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
	 * content Uri. If there is no row, it inserts one for an existing file, and it returns null
	 * when the file does not exist.
	 */
	private Uri getImageContentUri(Context context, File imageFile) {
	    String filePath = imageFile.getAbsolutePath();
	    Cursor cursor = context.getContentResolver().query(
	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	            new String[] { MediaStore.Images.Media._ID },
	            MediaStore.Images.Media.DATA + "=? ",
	            new String[] { filePath }, null);
	    Uri uri = null;
	    // On a match the row id is appended to the external images base Uri; for example, id 57
	    // gives that base followed by "/57".
	    if (cursor != null && cursor.moveToFirst()) {
	        int id = cursor.getInt(cursor
	                .getColumnIndex(MediaStore.MediaColumns._ID));
	        cursor.close();
	        Uri baseUri = Uri.parse("content://media/external/images/media");
	        uri = Uri.withAppendedPath(baseUri, "" + id);
	    } else {
	        if (cursor != null) {
	            cursor.close();
	        }
	        // Registering the file in MediaStore gives it a content Uri, which can be shared on
	        // newer Android versions where raw file Uris cannot.
	        if (imageFile.exists()) {
	            ContentValues values = new ContentValues();
	            values.put(MediaStore.Images.Media.DATA, filePath);
	            uri = context.getContentResolver().insert(
	                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        } else {
	            return null;
	        }
	    }
	     
	    return uri; 
	}
	/**
	 * Launches the system crop action on the given image with a new output path, and the result
	 * returns under request code 333. It sets cropImagPath as a side effect, and the 333 branch
	 * depends on it.
	 */
	public void startPhotoZoom(String photoSdPath) {
		File file = new File(photoSdPath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		StringBuilder sb = new StringBuilder();
		sb.append("/");
		sb.append(sdf.format(new Date()));
		sb.append(".jpg");
		
		// The output file is named from the current time, four-digit year down to seconds, plus
		// ".jpg", inside the app's external cache directory, so each crop gets a new file.
		String cacheDirPath = getExternalCacheDir().getAbsolutePath();//应用目录
		cropImagPath = new StringBuilder(cacheDirPath).append(sb.toString()).toString();
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		Uri imgUri,cropUri;
        // From Android N on, file Uris cannot be passed to another app, so the source image goes
        // through the FileProvider authority with a read grant. The output Uri stays a file Uri on
        // both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	imgUri = FileProvider.getUriForFile(this, "com.quanotra.property.fileprovider", file);
        	cropUri = Uri.fromFile(new File(cropImagPath));
        } else {
        	imgUri = Uri.fromFile(file);
        	cropUri = Uri.fromFile(new File(cropImagPath));
        }
        intent.setDataAndType(imgUri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio with 300 by 300 output gives a square image at the size used for the
		// profile icon.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		// 设置输出的格式
		intent.putExtra("output", cropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, 333);
	}

	/**
	 * 上传用户头像
	 */
	@Override
	public void endUpImg() {
		// Runs the base class's end-of-upload work first, then posts the uploaded URL as the new
		// staff icon.
		super.endUpImg();
		httpPostData();
	}

	private String staffIcon = "";
	
	/**
	 * Reads the logged-in user's token directly, so this assumes APPCache.user is set by the time
	 * an upload finishes.
	 */
	private void httpPostData(){
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		// Only the first uploaded URL is used; it is kept in staffIcon so the success branch can
		// store the same value locally.
		staffIcon = baseNetList.get(0);
		params.put("staffIcon", staffIcon);
		HttpClientUtils.newClient().post("https://app.example/rest/wy/user/updateStaffInfo", params, new TextHandler(UPDATE_STAFF_INFO_CODE,this));
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		showShortToast("加载失败");
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		// Parsed with a wildcard type only to read the result code and message; the version-check
		// branch parses again to get a typed string entity.
		ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
		}.getType());
		switch (requestCode) {
		case UPDATE_STAFF_INFO_CODE:
			dismissProgressDialog();
			// On success, the new icon is written to the in-memory user, to the last stored User
			// row through LitePal, and to the profile tab, so all three match.
			if (result.getResultCode() == 1) {
				showShortToast("上传成功");
				APPCache.user.setUserIcon(staffIcon);
				User user = DataSupport.findLast(User.class);
				user.setUserIcon(staffIcon);
				user.update(user.getId());	
				MyselfFragment fragment = ((MyselfFragment)getSupportFragmentManager().findFragmentByTag(tabName[4]));
				fragment.setImagePath(staffIcon);
			} else if (-3 == result.getResultCode()) {
				showShortToast("当前账号失效，请重新登录！！");
				BusinessUtils.userOut();
				Intent intent2 = new Intent(MainActivity.this,PasswordLoginActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
				finish();
			} else {
				showShortToast("上传失败");
			}
			break;
		case SIGN_READ_MESSAGE_CODE:
			if (result.getResultCode() == 1) {
				MessageFragment fragment = ((MessageFragment)getSupportFragmentManager().findFragmentByTag(tabName[0]));
				fragment.refresh();
			} else if (-3 == result.getResultCode()) {
				showShortToast("当前账号失效，请重新登录！！");
				BusinessUtils.userOut();
				Intent intent2 = new Intent(MainActivity.this,PasswordLoginActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
				finish();
			}else {
				showShortToast(result.getResultMsg());
			}
			break;
		case CHECK_UPDATE_CODE:
			ResultList<String> result2 = gson.fromJson(responseString, new TypeToken<ResultList<String>>(){}.getType());
			if(result2.getResultCode() == 1){
				String str = result2.getResultEntity();
				
				// The entity is split on a literal pipe, which must be escaped in the regex, and
				// the second field is the server's version code. For example, "a|12" gives "12".
				String[] str2 = str.split("\\|");
				if (!TextUtils.isEmpty(str2[1])) {
					String versionCode = str2[1];
					int code = APPUtils.getVersionCode(this);
					// The server value is compared as a double against the installed version code;
					// if "12" is greater than 11, the user is sent to the download page and this
					// screen closes.
					if (Double.valueOf(versionCode)>code) {
						showShortToast("版本过低需要更新！");
						Intent intent = new Intent();        
						intent.setAction("android.intent.action.VIEW");    
						Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.quanotra.property");   
						intent.setData(content_url);  
						startActivity(intent);  
						finish();
					}
				}
			}else if (-3 == result.getResultCode()) {
				showShortToast("当前账号失效，请重新登录！！");
				BusinessUtils.userOut();
				Intent intent2 = new Intent(MainActivity.this,PasswordLoginActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * These upload callbacks have empty bodies; the staff-icon post is started from endUpImg
	 * instead.
	 */
	@Override
	public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
		
	}

	@Override
	public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
		
	}

	@Override
	public void onFailure(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {

	}
}
