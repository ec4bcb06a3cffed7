/*
 * Fills the free space of external storage (when mounted) and of the app's private files directory
 * with files of the byte 0xAF, then deletes them and shows a finish alert whose OK button ends the
 * process. onCreate cancels any pending ReserveRecever alarm, Initializing measures both free
 * spaces, and a worker thread runs doWiping. doWiping splits each storage into files of at most
 * wLimitMB MB through makeWipFileEx and makeWipFile, which write through the recursive fillWip.
 * The worker changes views only through methods that post to mHandler, and shares the counters
 * availableMB, runMB and time1 with those methods.
 */
package com.pelbenia.eng.bite;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class RunActivity extends Activity {
	
	private ProgressDialog dialog;
	/**
	 * Reusable write buffer of wUnitMB MB, allocated in Initializing and filled with 0xAF on the
	 * worker thread before any write, so every full-unit write in fillWip sends the same bytes.
	 */
	byte[] unitBuf;
	private final int EX_MODE = 1;		//External
	private final int IN_MODE = 2;		//Internal
	private TextView txtInfo = null;
	private TextView txtStatus1 = null;
	private TextView txtStatus2 = null;
	private TextView txtResult = null;
	
	private String dataPath = null;
	private String exState = null;
	private Boolean exIsRemovable = false;
	private Boolean exIsEmulated = false;
	
	private File[] exFileList = null;
	/**
	 * Free MB measured once in Initializing; their sum becomes totMB, the denominator of the
	 * progress percentage.
	 */
	long exSpaceMB = 0;
	long inSpaceMB = 0;
	
	/**
	 * wUnitMB is the size of one full write and wLimitMB the largest size of one wipe file, both
	 * in MB.
	 */
	int wUnitMB = 16;
	int wLimitMB = 1024;
	/**
	 * MB still to fill on the current storage; fillWip counts it down, and reaching zero on the
	 * last file triggers the sub-MB top-off.
	 */
	int availableMB = 0;
	long totMB = 0;
	/**
	 * MB written so far across both storages, never reset between them.
	 */
	long runMB = 0;
	int progressVal = 0;
	
	/**
	 * time1 marks the wipe start; getRunningTime measures whole seconds from it.
	 */
	long time1 = 0;
	long time2 = 0;
	StatFs stat = null;
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker run on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler();
	private Thread mRunThread = null;
	AlertDialog.Builder ab = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_run);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AlarmManager alarmManager=(AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent=new Intent(getApplicationContext(), ReserveRecever.class);
		// Cancels any pending alarm for ReserveRecever under request code 1515, so a scheduled
		// start does not fire again once a wipe is running. The request code and FLAG_ONE_SHOT
		// match setAlarmRun's, as the cancel needs.
		PendingIntent pIntent=PendingIntent.getBroadcast(getApplicationContext(), 1515, intent, PendingIntent.FLAG_ONE_SHOT);
		alarmManager.cancel(pIntent);
		pIntent.cancel();
		
		// Must run before the worker starts, since it allocates unitBuf and sets exState, stat and
		// the free-space values that doWiping reads.
		Initializing();
		
		mRunThread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
					
					showProgressDialog();
					time1 = System.currentTimeMillis();
					Arrays.fill(unitBuf, (byte)0xAF);
					doWiping();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mRunThread.start();
	}
	
	private void Initializing() {
		// A heap limit of 64 MB or less keeps 16 MB units; a larger heap gets 32 MB units, making
		// unitBuf 33,554,432 bytes.
		if (Runtime.getRuntime().maxMemory()/(1024*1024) <= 64) {
			wUnitMB = 16;
		} else {
			wUnitMB = 32;
		}
		
		ab = new AlertDialog.Builder(this);
		txtInfo = findViewById(R.id.txtInfo);
		txtStatus1 = findViewById(R.id.txtStatus1);
		txtStatus2 = findViewById(R.id.txtStatus2);
		txtResult = findViewById(R.id.txtResult);

		findViewById(R.id.button1).setOnClickListener(mClickListener);
		findViewById(R.id.btnSample).setOnClickListener(mClickListener);
		
		findViewById(R.id.button1).setVisibility(View.GONE);
		findViewById(R.id.btnSample).setVisibility(View.GONE);
		
		txtStatus1.setVisibility(View.GONE);
		txtStatus2.setVisibility(View.GONE);
		txtResult.setVisibility(View.GONE);
		
		dataPath = getFilesDir().getAbsolutePath();
		unitBuf = new byte[wUnitMB * 1024 * 1024];
		stat = new StatFs(dataPath);
		
		exState = Environment.getExternalStorageState();
		exIsRemovable = Environment.isExternalStorageRemovable();
		// On SDK 15 and below exIsEmulated stays false.
		if (Build.VERSION.SDK_INT > 15) {
			exIsEmulated = Environment.isExternalStorageEmulated();
		}
		
		File exFile = Environment.getExternalStorageDirectory();
		exSpaceMB = exFile.getFreeSpace() / (1024 * 1024);
		
		// Divides before multiplying to stay in range: 2,097,152 free blocks of 4096 bytes give
		// 2048, then 8,388,608, then 8192 MB.
		inSpaceMB =  (((stat.getFreeBlocks() / 1024) * stat.getBlockSize()) / 1024);
		
		String infoStr = "EX State : " + exState;
		infoStr = infoStr.concat("\nEX Removable : " + exIsRemovable);
		infoStr = infoStr.concat("\nEX Emulated : " + exIsEmulated);
		infoStr = infoStr.concat("\nEX path : " + exFile.getAbsolutePath());
		infoStr = infoStr.concat("\nEX free space MB: " + exSpaceMB);
		infoStr = infoStr.concat("\nIN path : " + dataPath);
		infoStr = infoStr.concat("\nIN free space MB: " + inSpaceMB);
		totMB = exSpaceMB + inSpaceMB;
		
		setTextMsg(infoStr, txtInfo);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setMessage("Ready");
		
		WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
		// Shifts the progress dialog's vertical window offset down by 50.
		param.y += 50;
		dialog.getWindow().setAttributes(param);
	}
	
	public void createTMPFile() {
		// Writes an empty WIP0.SEN at the external storage root, then posts a completion message
		// with the elapsed seconds.
		File tmpFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WIP0.SEN");
		
		byte[] buf = new byte[0];
		try {
			FileOutputStream stream = new FileOutputStream(tmpFile);
			stream.write(buf);
			stream.close();
			setTextMsg("Wiping complete..... Total Second : " + getRunningTime() + "sec", txtResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void doWiping() throws Exception {
		int wNeedFile = 1;
		// External storage is filled only when mounted; internal storage is filled either way.
		if (exState.equals(Environment.MEDIA_MOUNTED)) {
			//External Wiping
			availableMB = (int)exSpaceMB;
			if (wLimitMB < availableMB) {
				// Rounds up: 3000 MB free with a 1024 MB limit gives 2 files plus 1 for the 952 MB
				// remainder, so 3 files.
				wNeedFile = (availableMB / wLimitMB);
				if ((availableMB % wLimitMB) != 0) {
					wNeedFile += 1;
				}
			}
			
			makeWipFileEx(wNeedFile);
		}
		//Internal Wiping
		availableMB = (int)(stat.getAvailableBlocks() * (stat.getBlockSize() / 1024) / 1024);
		
		wNeedFile = 1;
		if (wLimitMB < availableMB) {
			wNeedFile = (availableMB / wLimitMB);
			if ((availableMB % wLimitMB) != 0) {
				wNeedFile += 1;
			}
		}
		
		makeWipFile(wNeedFile);
		
		stat.restat(getFilesDir().getAbsolutePath());
		long availableB = stat.getAvailableBlocks() * stat.getBlockSize();
		System.out.println("availableB : " + availableB);
		System.out.println("################### Wiping complete ####################");
		setTextMsg("Wiping complete..... Total Second : " + getRunningTime() + "\uCD08", txtResult);
		setProgressVal("Finalizing... ", 99);
		
		// Deletion waits until both storages are filled, so each one's free space stays occupied
		// until the end.
		deleteWipFileEx();
		deleteWipFile();
		System.out.println("################### Delete complete ####################");
		setTextMsg("Delete complete.....", txtResult);
		setProgressVal("Complete", 100);
		
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);
		
		showAlert(formatter.format(cal.getTime()), "Wipe finish.");
	}
	
	public void showAlert(final String title, final String message) {
		mHandler.post(new Runnable() { 
			public void run() {
				// The one builder is reused, so title, message and button are set again on each
				// call.
				ab.setMessage(message);
				ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
				ab.setTitle(title);
				ab.show();
			}
		});
	}
	
	public void showProgressDialog() {
		mHandler.post(new Runnable() { 
			public void run() {
				dialog.show();
			}
		});
	}

	public void setProgressVal(final String msg, final int val) {
		mHandler.post(new Runnable() { 
			public void run() {
				dialog.setMessage(msg);
				dialog.setProgress(val);
			}
		});
	}
	
	public void setTextMsg(final String message, final TextView txtView) {
		mHandler.post(new Runnable() { 
			public void run() {
				txtView.setText(message);
			} 
		}); 
	}
	
	/**
	 * Recurses once per write: with wUnitMB 16 and pMB 40 it writes 16, 16, then a fresh 8 MB
	 * buffer, then a final call with pMB 0. That call tops off the bytes below one MB only when
	 * availableMB has reached zero, which happens on the last file of a storage, because that file
	 * was given all of availableMB.
	 */
	public void fillWip(FileOutputStream fos, long pMB, int type) {
		try {
			if (type == EX_MODE) {
				setTextMsg("available-EX::" + availableMB + "MB(" + getRunningTime() + "\uCD08)", txtStatus1);
			} else if (type == IN_MODE) {
				setTextMsg("available-IN::" + availableMB + "MB(" + getRunningTime() + "\uCD08)", txtStatus2);
			}
			
			// runMB grows with every write of whole MB, the remainder of one unit or less included.
			progressVal = (int)(((double)runMB / (double)totMB) * 100);
			
			setProgressVal(runMB + "MB Wiping... ", progressVal);
			
			if (0 < pMB) {
				// Write one unit buffer at a time, recursing on the remainder
				byte[] buf;
				if (wUnitMB < pMB) {
					buf = unitBuf;
					pMB -= wUnitMB;
					availableMB -= wUnitMB;
					runMB += wUnitMB;
				} else {
					buf = new byte[(int)pMB * 1024 * 1024];
					Arrays.fill(buf, (byte)0xAF);
					availableMB -= pMB;
					runMB += pMB;
					pMB = 0;
				}
				
				fos.write(buf);
				fillWip(fos, pMB, type);
			} else {
				if (availableMB == 0) {
					// Fill the last remaining bytes below one MB
					long availableB = 0;
					
					if (type == EX_MODE) {
						availableB = Environment.getExternalStorageDirectory().getAbsoluteFile().getFreeSpace();
					} else if (type == IN_MODE) {
						stat.restat(getFilesDir().getAbsolutePath());
						// Keep 10 blocks free on internal storage
						availableB = (stat.getAvailableBlocks() - 10) * stat.getBlockSize();
					}
					
					// Skipped when nothing positive is left or when more than wLimitMB MB is still
					// free.
					if (0 < availableB && (wLimitMB * 1024 * 1024) >= availableB) {
						System.out.println("available-B::" + availableB);
						byte[] buf = new byte[(int)availableB];
						Arrays.fill(buf, (byte)0xAF);
						fos.write(buf);

						if (type == EX_MODE) {
							setTextMsg("available-EX::" + availableMB + "MB(" + getRunningTime() + "sec)", txtStatus1);
						} else if (type == IN_MODE) {
							setTextMsg("available-IN::" + availableMB + "MB(" + getRunningTime() + "sec)", txtStatus2);
						}
					}
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// Splits the external free space into files of at most wLimitMB each
	public void makeWipFileEx(int wNeedFile) {
		try {
			FileOutputStream fos;
			// Keeps every external file created so that deleteWipFileEx can remove them later.
			exFileList = new File[wNeedFile];
			for (int i = 0; i < (wNeedFile - 1); i++) {
				exFileList[i] = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DFWIPI" + i + ".ng");
				fos = new FileOutputStream(exFileList[i]);
				fillWip(fos, wLimitMB, EX_MODE);
				fos.close();
				// Re-reads the real free space after each full file, so the last file is sized to
				// whatever remains.
				availableMB = (int)(Environment.getExternalStorageDirectory().getFreeSpace() / (1024 * 1024));
			}
			exFileList[wNeedFile - 1] = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DFWIPI" + (wNeedFile - 1) + ".ng");
			fos = new FileOutputStream(exFileList[wNeedFile - 1]);
			fillWip(fos, availableMB, EX_MODE);
			fos.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	// Splits the internal free space into files of at most wLimitMB each
	public void makeWipFile(int wNeedFile) {
		try {
			FileOutputStream fos;
			for (int i = 0; i < (wNeedFile - 1); i++) {
				// openFileOutput writes into the app's files directory, the same path that stat
				// measures.
				fos = openFileOutput("DFWIPI" + i + ".ng", Context.MODE_PRIVATE);
				fillWip(fos, wLimitMB, IN_MODE);
				fos.close();
				stat.restat(getFilesDir().getAbsolutePath());
				availableMB = (int)(stat.getAvailableBlocks() * (stat.getBlockSize() / 1024) / 1024);
			}
			fos = openFileOutput("DFWIPI" + (wNeedFile - 1) + ".ng", Context.MODE_PRIVATE);
			fillWip(fos, availableMB, IN_MODE);
			fos.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public void deleteWipFileEx() {
		if (exFileList != null) {
			for (File f : exFileList) {
				if (f != null) {
					f.delete();
				}
			}
		}
	}
	
	public void deleteWipFile() {
		// Removes every file in the app's private files directory, not only the DFWIPI files.
		for (String f : fileList()) {
			deleteFile(f);
		}
	}
	
	private long getRunningTime() {
		time2 = System.currentTimeMillis();
		return (time2 - time1) / 1000;
	}
	
	/**
	 * button1 runs the same wipe on a new thread without showing the progress dialog; clicks on
	 * btnSample match no case and do nothing.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() { 
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:
				try {
					new Thread(new Runnable() {
						public void run() {
							try {
								time1 = System.currentTimeMillis();
								Arrays.fill(unitBuf, (byte)0xAF);
								doWiping();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		}
	};
}
