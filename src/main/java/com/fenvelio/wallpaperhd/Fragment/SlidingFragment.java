/*
 * Shows the wallpapers of the category in Constant_data.categoryid in a swipeable ViewPager, and
 * lets the user share the current one, toggle it as a favourite, or set it as the device wallpaper
 * in a wide or fixed fit. The list comes from the in-memory cache Constant_data.TempararyValue,
 * from a network fetch by get_wallpapers, or, when offline, from the list saved in user
 * preferences. Whichever source wins is stored in the shared Constant_data.jsonMainArray. The
 * adapter and every button handler read that array by the pager's current index. A set dialog
 * slides up and down, tracked by isBottom. Each fetched list is also handed to a bound
 * DownlaodService.
 */
package com.fenvelio.wallpaperhd.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.refactor.library.SmoothCheckBox;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;
import com.fenvelio.wallpaperhd.DownlaodService;
import com.fenvelio.wallpaperhd.MainActivity;
import com.fenvelio.wallpaperhd.R;
import com.fenvelio.wallpaperhd.Static.Constant_data;
import com.fenvelio.wallpaperhd.Static.Database_users;
import com.fenvelio.wallpaperhd.Static.dbvalue;
import com.fenvelio.wallpaperhd.net.ZyNet;
import com.fenvelio.wallpaperhd.util.UserFunctions;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose state lives in fields shared by the listeners built in onCreateView, the pager
 * adapter and the background tasks, so most methods read values another one wrote.
 */
public class SlidingFragment extends Fragment {

	View view;
	Activity act;
	public static ImageView favorite;
	ImageView photo;
	UserFunctions userfunction;
	ViewPager viewPager;
	ZyNet mNet;
	Button txt_set;
	public static LinearLayout set_dialog;
	LinearLayout setLayout;
	TextView txtShare, done;
	Boolean flag = false;
	SmoothCheckBox fixcheck, widecheck;
	RelativeLayout widelayout, fixlayout;
	/**
	 * Fit mode for setting the wallpaper, either "wide" or "fix", chosen by the check boxes and
	 * read by the done handler.
	 */
	String tag = "wide";
	MyPagerAdapter myPagerAdapter;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	ProgressBar progress;
	/**
	 * total_image is set to the list length whenever a list is loaded from the cache or from a
	 * fetch.
	 */
	int position = 0, total_image = 0, counter = 0;
	private static final long DOUBLE_CLICK_TIME_DELTA = 500;
	/**
	 * Time in milliseconds of the last back-key release, compared against DOUBLE_CLICK_TIME_DELTA
	 * in onResume's key listener.
	 */
	long lastClickTime = 0;
	Database_users database_users;
	String userid;
	String path = null;
	String id = "", categoryid = "";
	public DownlaodService downlaodService;

	int[] img = { R.drawable.background, R.drawable.background, R.drawable.background, 
			R.drawable.background, R.drawable.background, R.drawable.background,
			R.drawable.background, R.drawable.background};

	/**
	 * True while the set dialog is down or hidden; txt_set flips it, and every call of SlideToDown
	 * resets it to true.
	 */
	boolean isBottom = true;
	
	/**
	 * downlaodService stays null until this callback runs, which happens after bindService
	 * returns, so code that uses it early hits the null.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {  
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast needs the service to return a DownlaodService.LocalBinder, which holds for
			// a service running in the same process.
			downlaodService = ((DownlaodService.LocalBinder)service).getService();
		}
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/** Checks if external storage is mounted read-only */
	private static boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		// Returns true only for a read-only mount; any other state, mounted read-write included,
		// gives false.
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/** Checks if external storage is mounted for read and write */
	private static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		// A read-only mount does not count here, because only MEDIA_MOUNTED matches.
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.sliding_page, container, false);
		act = getActivity();

		// userid is null when "Uuser_id" was never stored, and it is passed to requests as is.
		prefs = getActivity().getSharedPreferences("WallPaper", Context.MODE_PRIVATE);
		editor = prefs.edit();
		database_users = new Database_users(getActivity());
		userid = prefs.getString("Uuser_id", null);
		
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		
		// setcontent reassigns progress from the inflated layout, so this lookup in the container
		// only matters if that later lookup finds nothing.
		progress=(ProgressBar)container.findViewById(R.id.progress);
		// Must run before any listener is attached below, because it fills every view field those
		// listeners use.
		setcontent();
		try {
            Intent i = new Intent(getActivity(), DownlaodService.class);
            // BIND_AUTO_CREATE starts the service if it is not running; the binding completes
            // later through mConnection.
            getActivity().bindService(i, mConnection, Service.BIND_AUTO_CREATE);
		} catch (Exception e) {
		    e.printStackTrace();
        }

		if (Constant_data.isNetworkAvailableornot(getActivity())) {
			String responce = "";
			String TempValue = "";
			// Look up a cached response for the current category
			try {
				
			// The key being looked for is "category" plus the id; for category id 7 that is
			// "category7", the key get_wallpapers stores after a successful fetch.
			Iterator<Map.Entry<String, String>> iterator = Constant_data.TempararyValue.entrySet()
					.iterator();
			
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				TempValue = "category" + Constant_data.categoryid;
				if (TempValue.equals(entry.getKey())) {
					responce = String.valueOf(entry.getValue());
					break;
				}
			}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// No cached entry leaves responce empty, and only then is the network fetch started.
			if (responce.equalsIgnoreCase(""))
			{
				get_wallpapers getWallpapers = new get_wallpapers(
						userid,
						Constant_data.categoryid);
				// On API 11 and later the task runs on the thread pool instead of the serial
				// default executor, so it cannot queue behind other AsyncTasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					getWallpapers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					getWallpapers.execute();
				}
				
			}
			else {
				JSONObject obj = null;
				if (responce != null) {
					try {
						obj = new JSONObject(responce);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// If the cached text is not valid JSON, obj stays null and getString
						// throws, which the catch below swallows, leaving the pager without an
						// adapter.
						if (obj.getString("success").equalsIgnoreCase("1")) {
							Constant_data.jsonMainArray = obj
									.getJSONArray("data");
							myPagerAdapter = new MyPagerAdapter(
									Constant_data.jsonMainArray);
							viewPager.setAdapter(myPagerAdapter);
							// Five offscreen pages on each side keep up to eleven pages alive, and
							// each one runs download_content and a favourites lookup when it is
							// created.
							viewPager.setOffscreenPageLimit(5);
							total_image = Constant_data.jsonMainArray.length();
						} else {
							Constant_data.showAlertMsg(getActivity(), "",
									"Wallpapre not available...");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Offline path: getData loads the saved user data, whose mainLists holds the last full
			// response stored by a successful fetch.
			Constant_data.getData(getActivity());
			String responce = "";
			try {
				responce = Constant_data.userPrefrance.mainLists;
			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONObject obj = null;
			try {
				obj = new JSONObject(responce);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray jsonArray = new JSONArray();
			try {
				// When parsing failed, obj is null and this throws, so jsonArray stays empty and
				// no adapter is set.
				jsonArray = obj.getJSONArray("data");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Constant_data.jsonMainArray = jsonArray;
			if (Constant_data.jsonMainArray.length() > 0) {
				myPagerAdapter = new MyPagerAdapter(Constant_data.jsonMainArray);
				viewPager.setAdapter(myPagerAdapter);
				// The offline list keeps twenty pages on each side alive, where the online paths
				// keep five.
				viewPager.setOffscreenPageLimit(20);
			}
		}
		
		viewPager.setOnTouchListener(new View.OnTouchListener() {				
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the pager first closes an open set dialog.
				if (!isBottom) {
	                SlideToDown();
	                isBottom = true;
	            }

                // Returning false leaves the event to the pager, so swiping still works while the
                // dialog closes.
                return false;
			}
		});

		set_dialog.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch to the dialog's own handling.
				return false;
			}
		});
		txtShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri SADAM_URI = null;
				// The pager index equals the index in jsonMainArray, because every adapter built
				// here wraps that same array.
				int pos = viewPager.getCurrentItem();
				JSONObject jsonObject = null;
				try {
					jsonObject = Constant_data.jsonMainArray.getJSONObject(pos);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// An empty list has nothing to share.
					return;
				}
				String id = "";
				try {
					id = jsonObject.get("wallpaper_id")
							.toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The file is looked up as Wallpaper/wp<id>.jpg under the app's external files
				// directory; for id 42 that ends in Wallpaper/wp42.jpg, the same name favourites
				// record as the image name.
				String root = getActivity().getExternalFilesDir(null).getAbsolutePath()
						+ File.separator + "Wallpaper"+File.separator;
				String purl = root + "wp" + id + ".jpg";

				try {

					SADAM_URI = Uri.parse("file://" + purl);

				} catch (Exception e) {

					e.printStackTrace();

				}

				ArrayList<Uri> imageUris = new ArrayList<Uri>();
				imageUris.add(SADAM_URI);
				try {
					Intent shareIntent = new Intent();
					// ACTION_SEND_MULTIPLE is sent with a list holding just the one image URI.
					shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
							imageUris);
					shareIntent.setType("image/*");
					startActivity(Intent.createChooser(shareIntent,
							"Share images to.."));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		txt_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Returns the current pager index; an empty list makes the lookup below throw, and
				// categroyid keeps its default.
				int pos = viewPager.getCurrentItem();
				JSONObject jsonObject = null;

				// The default "0" gives Long.parseLong a number when the list is empty.
				String categroyid = "0";
				try {
					jsonObject = Constant_data.jsonMainArray.getJSONObject(pos);
					categroyid = jsonObject.get("wallpaper_id").toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// Sends an analytics click whose value is the wallpaper id as a number; id "42"
				// becomes 42L.
				MainActivity.mTracker.setScreenName("Wallpaper screen");
				MainActivity.mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Wallpaper").setAction("Clicked")
						.setValue(Long.parseLong(categroyid)).build());


				// When the dialog is down, the set button opens it and fades the main menu;
				// otherwise it closes the dialog like a second tap.
				if(isBottom)
                {
                    setLayout.setVisibility(View.GONE);
                    set_dialog.setVisibility(View.VISIBLE);

                    // The menu fades from full to 10% opacity over 500 ms and is then hidden;
                    // SlideToDown makes it visible again.
                    Animation alpha = new AlphaAnimation(1F, 0.1F);
                    alpha.setDuration(500);
                    alpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            MainActivity.menu.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    MainActivity.menu.startAnimation(alpha);

                    SlideToAbove();
                    isBottom = false;
                }
                else
                {
                    SlideToDown();
                    isBottom = true;
                }
			}
		});

		// Wide starts checked to match the initial tag value "wide".
		widecheck.setChecked(true);

		// The two check boxes and their surrounding layouts act as one radio group: each click
		// checks one, clears the other, and sets tag for the done handler.
		widecheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				widecheck.setChecked(true);
				fixcheck.setChecked(false);
				tag = "wide";
			}
		});
		fixcheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				widecheck.setChecked(false);
				fixcheck.setChecked(true);
				tag = "fix";
			}
		});
		widelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				widecheck.setChecked(true);
				fixcheck.setChecked(false);
				tag = "wide";
			}
		});
		fixlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				widecheck.setChecked(false);
				fixcheck.setChecked(true);
				tag = "fix";
			}
		});

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The wallpaper shown when done is pressed is the one that gets set; the progress
				// bar stays visible until the delayed runnable or an error hides it.
				final int pos = viewPager.getCurrentItem();
				progress.setVisibility(View.VISIBLE);
				JSONObject jsonObject = null;
				try {
					jsonObject = Constant_data.jsonMainArray.getJSONObject(pos);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String id = "";
				try {
					id = jsonObject.get("wallpaper_id")
							.toString();
				} catch (Exception e1) {
					// With an empty list jsonObject is null; no file matches the empty id, so
					// the decode below fails and hides the progress bar.
					e1.printStackTrace();
				}

                // The dialog is closed before the image is decoded, so it slides away while the
                // wallpaper is prepared.
                SlideToDown();
                isBottom = true;

				String root = getActivity().getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "Wallpaper"+File.separator;
                String purl = root + "wp" + id + ".jpg";

                Uri myURI = null;
               

                try {
                    myURI = Uri.parse("file://" + purl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Uri finalMyURI = myURI;

                // onClick already runs on the UI thread, so runOnUiThread runs this at once and
                // the bitmap is decoded on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            try {

                                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), finalMyURI);
                                final WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getActivity());
                                                                
     							// The comparison ignores case, and any tag other than "wide" takes
     							// the fixed-fit branch.
     							if (tag.equalsIgnoreCase("wide")) {
     								try
							     {
							     
										Display display = getActivity().getWindowManager()
												.getDefaultDisplay();
										Point size = new Point();
										display.getSize(size);
										final int height = size.y;
										final int width = size.x;
			
										// Wide mode scales the image wider than the screen
										// For a 1080-pixel-wide screen, 1080 × 1.3 = 1404.0,
										// truncated to 1404. The height stays at the screen
										// height, so the image is stretched horizontally.
										final int wid2 = (int) (width * 1.3);
			
										final Bitmap finalBitmap = bitmap;
										// Created on the UI thread, this Handler posts to the main
										// looper, so the delayed runnable may touch views.
										Handler myHandler = new Handler();
										// The wallpaper is applied after a fixed 1000 ms delay,
										// and the progress bar is hidden at that point. The toast
										// shows only when setBitmap succeeded.
										myHandler.postDelayed(new Runnable() {
			
											public void run() {
												progress.setVisibility(View.GONE);
			
												try {
													myWallpaperManager.setBitmap(Bitmap
															.createScaledBitmap(finalBitmap, wid2,
																	height, true));
													Toast.makeText(getActivity(),
															"Wallpaper has been set",
															Toast.LENGTH_LONG).show();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										}, 1000);
							     } catch (Exception e) {
		                                progress.setVisibility(View.GONE);
		                                e.printStackTrace();
		                            }
		     					}
                                else {
									// Fixed fit scales the image to exactly the screen size; on a
									// 1080 by 2340 screen any source becomes 1080 by 2340, so its
									// aspect ratio changes if it differs from the screen's.
									try {
										Display display = getActivity()
												.getWindowManager()
												.getDefaultDisplay();
										Point size = new Point();
										display.getSize(size);
										final int height = size.y;
										final int width = size.x;
	
										final Bitmap finalBitmap = bitmap;
										Handler myHandler = new Handler();
										myHandler.postDelayed(new Runnable() {
	
											public void run() {
												progress.setVisibility(View.GONE);
	
												try {
													myWallpaperManager.setBitmap(Bitmap
															.createScaledBitmap(finalBitmap,
																	width, height,
																	true));
													Toast.makeText(getActivity(),
															"Wallpaper has been set",
															Toast.LENGTH_LONG).show();
												} catch (Exception e) {
													e.printStackTrace();
												}
	
											}
										}, 1000);
									} catch (Exception e) {
										progress.setVisibility(View.GONE);
										e.printStackTrace();
									}
								}

                            } catch (Exception e1) {
                                try {
                                    progress.setVisibility(View.GONE);
                                    e1.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                    }
                });


              
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The root view must be focusable and focused to receive the back-key events handled
		// below.
		this.getView().setFocusableInTouchMode(true);
		this.getView().requestFocus();

		// Back pressed twice quickly finishes the activity, once closes the dialog
		this.getView().setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        if (event.getAction() == KeyEvent.ACTION_UP
		                && (keyCode == KeyEvent.KEYCODE_BACK)) {
		       
		            long clickTime = System.currentTimeMillis();     
		            // Two releases 400 ms apart (400 < 500) finish the activity; 600 ms apart, the
		            // second one only closes an open dialog.
		            if( clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA )
		            {
		                getActivity().finish();
		            }
		            else
		            {
		                if(set_dialog.getVisibility()==View.VISIBLE)
		                {
		                	SlideToDown();
		                	isBottom = true;
		                }
		            }

		            // Updated on every back press, so each press is compared with the one just
		            // before it.
		            lastClickTime = clickTime;

		            // Every back release is consumed here, so the activity's default back handling
		            // never runs while this view has focus.
		            return true;
		        }
		        return false;
		    }      
		});
	}

	/**
	 * Resolves all view fields from the inflated layout; view must be set first, and favorite and
	 * set_dialog are static, so they point at the latest fragment's views.
	 */
	private void setcontent() {
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		setLayout = (LinearLayout) view.findViewById(R.id.setLayout);
		txtShare = (TextView) view.findViewById(R.id.txtShare);
		txt_set = (Button) view.findViewById(R.id.txt_set);
		fixcheck = (SmoothCheckBox) view.findViewById(R.id.fixcheck);
		widecheck = (SmoothCheckBox) view.findViewById(R.id.widecheck);
		set_dialog = (LinearLayout) view.findViewById(R.id.set_dialog);
		widelayout = (RelativeLayout) view.findViewById(R.id.widelayout);
		fixlayout = (RelativeLayout) view.findViewById(R.id.fixlayout);
		done = (TextView) view.findViewById(R.id.done);
		favorite = (ImageView) view.findViewById(R.id.favorite);
		photo = (ImageView) view.findViewById(R.id.photo);
		progress=(ProgressBar)view.findViewById(R.id.progress);
	}

	/**
	 * Builds one page per entry of a JSON array, with the full image, a favourite toggle, and a
	 * page-change listener for ads and analytics.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		JSONArray mdata;
		/**
		 * A single flag is shared by all pages, so it is recomputed from the database before each
		 * page is drawn and at the start of each click.
		 */
		boolean flag = false;

		public MyPagerAdapter(JSONArray jsonArray) {
			mdata = jsonArray;

		}

		public void refresAdapter(JSONArray jArray) {
			// Swaps in a new array and notifies the pager to redraw its pages.
			mdata = jArray;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mdata.length();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is the match.
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			final ViewHolder holder = new ViewHolder();
			LayoutInflater inflater = getActivity().getLayoutInflater();
			String filarpath = null;
			View itemView = inflater.inflate(R.layout.pager_item, null);
			holder.imageView = (ImageView) itemView.findViewById(R.id.imageView);
			
			holder.progress=(ProgressBar) itemView.findViewById(R.id.progress);
			holder.favorite = (ImageView) itemView.findViewById(R.id.favorite);
			// Tags the page with its index in the list.
			itemView.setTag(position);
			JSONObject jsonObject = null;
			try {
				jsonObject = mdata.getJSONObject(position);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				// Removing "thumb_" turns a thumbnail URL into the full image URL, for example
				// .../thumb_abc.jpg into .../abc.jpg. download_content returns the path that
				// Picasso then loads.
				filarpath = Constant_data.download_content(jsonObject.get("image_url").toString().replace("thumb_",""), jsonObject.get("wallpaper_id").toString(), getActivity());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.d("File Path", "File Path"+filarpath); 
			try {

				Picasso.get().load(filarpath)
						.into(holder.imageView);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			String imagid = "";
			try {
				imagid = jsonObject.get("wallpaper_id")
						.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				// This writes the fragment's categoryid field, so it ends up holding the category
				// of the most recently created page, offscreen pages included.
				categoryid = jsonObject.get("category_id")
						.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			
			holder.favorite.setImageResource(R.drawable.white);
			 
				String id = "";
				try {
					try {
						id = jsonObject.get("wallpaper_id")
								.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The heart icon starts white and turns red only if the database already lists
					// this wallpaper id as a favourite.
					flag = database_users.verificationwallpaper(id);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (!flag) {
					holder.favorite.setImageResource(R.drawable.white);
				} else {
					holder.favorite.setImageResource(R.drawable.red);
				}
			
			// The click listener captures this page's object, so a click acts on this page and not
			// on the pager's current one.
			final JSONObject wallpaper = jsonObject;

			holder.favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					try {
						String id = "";
						try {
							id = wallpaper.get("wallpaper_id")
									.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					 // Re-reading the database makes the shared flag describe this page before it
					 // is toggled.
					 flag = database_users.verificationwallpaper(id);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				
					String url = null;
					try {
						url = wallpaper.get("image_url")
								.toString().replace(
										"thumb_",
										"");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					 String id = "";
					try {
						id = wallpaper.get("wallpaper_id")
								.toString();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					 String categoryid = "";
					try {
						categoryid = wallpaper.get("category_id")
								.toString();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Not yet a favourite: mark it red, set is_favourite to "1", tell the server,
					// and store a row; otherwise undo all of that.
					if (!flag) {

						flag = true;

						try {
							// Writes through Constant_data.jsonMainArray by index, which is the
							// same array as mdata for adapters built in this fragment.
							Constant_data.jsonMainArray.getJSONObject(
									position).put(
									"is_favourite", "1");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						holder.favorite.setImageResource(R.drawable.red);

						try {
							// Without a connection only the local database and icon change; the
							// server is not told.
							if (Constant_data
									.isNetworkConnected(getActivity())) {

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new add_favorite(userid, id,
											"add")
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new add_favorite(userid, id,
											"add").execute();
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Storing in database
						dbvalue dbvalue = new dbvalue();

						try {
							dbvalue.setWallpaperid(id);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							dbvalue.setCategoryid(categoryid);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							dbvalue.setImagepath(url);
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							// The image name follows the wp<id>.jpg pattern used for downloaded
							// files.
							dbvalue.setImagename("wp" + id + ".jpg");
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							database_users.addfavorite(dbvalue);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {

						holder.favorite
								.setImageResource(R.drawable.white);
						
						try {
							Constant_data.jsonMainArray.getJSONObject(
									position).put(
									"is_favourite", "0");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						try {
							if (Constant_data
									.isNetworkConnected(getActivity())) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new add_favorite(userid, id,
											"remove")
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new add_favorite(userid, id,
											"remove").execute();
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						flag = false;
						try {
							// Removes the favourite row by wallpaper id, mirroring addfavorite in
							// the other branch.
							database_users
									.deletefavorite(id);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});

			
			// Each new page installs this listener again, replacing the one before; every copy
			// does the same thing.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    // Every fifth page shows a fullscreen ad, loading it while scrolling
                    if((position+1)%5==0)
                    {
                        // position is the page at the left edge, so this fires for indexes 4, 9,
                        // 14 and so on. While a drag is in progress the offset is nonzero and the
                        // ad is loaded; once the pager settles on that page the offset is 0 and
                        // the ad is shown.
                        if(positionOffset==0)
                        {
                        	Constant_data.mainActivity.displayAdd();
                        }
                        else
                        {
                        	Constant_data.mainActivity.loadFullscreenAd();
                        }
                    }
                }

                @Override
                public void onPageSelected(int position)
                {


                    MainActivity.mTracker.setScreenName("Wallpaper screen");
                    // Logs each swipe with the index of the newly selected page as its value.
                    MainActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Wallpaper screen")
                            .setAction("Swipe")
                            .setValue(position)
                            .build());
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });


			// The page view must be added to the container here, because the pager only keeps the
			// returned key.
			container.addView(itemView);
			return itemView;
		}

		class ViewHolder {

			ImageView imageView, favorite;
			ProgressBar progress;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast requires pager_item's root to be a RelativeLayout; any other root type
			// throws here.
			container.removeView((RelativeLayout) object);

		}

	}

	/**
	 * Shows the dialog before animating it in, so the slide-up is visible; the end callback keeps
	 * it visible.
	 */
	public void SlideToAbove() {
        set_dialog.setVisibility(View.VISIBLE);
        Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        slide.setDuration(500);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                set_dialog.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        set_dialog.startAnimation(slide);
    }

    /**
     * Slides the dialog out, and only when the animation ends hides it and brings back setLayout
     * and the main menu, so both reappear after the dialog has left.
     */
    public void SlideToDown() {
        Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slide.setDuration(500);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                set_dialog.setVisibility(View.GONE);
                setLayout.setVisibility(View.VISIBLE);
                MainActivity.menu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        set_dialog.startAnimation(slide);

        // One fade from 10% to full opacity over 1000 ms is started on both the menu and
        // setLayout, undoing the fade done when the dialog opened.
        Animation alpha = new AlphaAnimation(0.1F, 1f);
        alpha.setDuration(1000);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        MainActivity.menu.startAnimation(alpha);
        setLayout.startAnimation(alpha);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView binds again when the view is made again.
        try {
            getActivity().unbindService(mConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	/**
	 * Fetches the category's list, and on success shows it, caches it under "category"+id, saves
	 * it for offline use, and passes it to the download service.
	 */
	private class get_wallpapers extends AsyncTask<String, Integer, String> {

		String userid, categoryid;

		public get_wallpapers(String userid, String categoryid) {
			this.userid = userid;
			this.categoryid = categoryid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
			// Until this category's list arrives, share and set find no other category's list.
			Constant_data.jsonMainArray = new JSONArray();
		}

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			try {
				userfunction = new UserFunctions();
				try {
					res = userfunction.get_wallpapers(userid, categoryid);
					Log.e("Responce", "" + res);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns null when the request throws, which onPostExecute treats as nothing to show.
			return res;
		}

		@Override
		protected void onPostExecute(final String res) {

			// onPostExecute runs on the main thread already, so this runnable runs at once.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The progress bar is hidden before the result is checked, so it disappears
					// even when the fetch failed.
					progress.setVisibility(View.GONE);
					if (res != null) {

						JSONObject obj = null;
						try {
							obj = new JSONObject(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							if (obj.getString("success").equalsIgnoreCase("1")) {

								JSONArray jsonArray = obj.getJSONArray("data");
								Constant_data.jsonMainArray = jsonArray;

								// Loads the saved user data, replaces mainLists with the full
								// response, and saves it back; this is the list the offline path
								// reads next time.
								Constant_data.getData(getActivity());
								Constant_data.userPrefrance.mainLists = res;
								Constant_data.setUserData(getActivity());
								myPagerAdapter = new MyPagerAdapter(
										Constant_data.jsonMainArray);
								viewPager.setAdapter(myPagerAdapter);
								viewPager.setOffscreenPageLimit(5);
								// Later views of this category reuse this response instead of
								// fetching again.
								Constant_data.TempararyValue.put("category" + categoryid, res);
								total_image = Constant_data.jsonMainArray.length();
								try {
                                    // downlaodService is still null if the binding has not
                                    // connected yet; the call then throws and the catch drops it.
                                    downlaodService.startDownload(getActivity(), jsonArray);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
							} else {
								Constant_data.showAlertMsg(getActivity(), "",
										"Wallpapre not available...");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Tells the server to add or remove a favourite; add holds the action string, "add" or
	 * "remove".
	 */
	private class add_favorite extends AsyncTask<String, Integer, String> {

		String userid, id, add;

		public add_favorite(String userid, String id2, String add) {
			this.userid = userid;
			this.id = id2;
			this.add = add;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			try {
				userfunction = new UserFunctions();
				try {
					res = userfunction.add_favorite(userid, id, add);
					Log.e("Responce", "" + res);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String res) {

			// The progress bar is hidden whether or not a response came back.
			if (res != null) {
				progress.setVisibility(View.GONE);
				JSONObject obj = null;
				try {
					obj = new JSONObject(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// A success response runs an empty runnable, so nothing further changes on
					// screen.
					if (obj.getString("success").equalsIgnoreCase("1")) {

						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {

							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Refetches the category's list and refreshes the existing adapter in place, without showing
	 * the progress bar.
	 */
	private class get_wallpapers_background extends
			AsyncTask<String, Integer, String> {

		String userid, categoryid;

		public get_wallpapers_background(String userid, String categoryid) {
			this.userid = userid;
			this.categoryid = categoryid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			try {
				userfunction = new UserFunctions();
				try {
					res = userfunction.get_wallpapers(userid, categoryid);
					// The raw response is saved as the offline list on the worker thread, before
					// its success flag is checked.
					Constant_data.getData(getActivity());
					Constant_data.userPrefrance.mainLists = res;
					Constant_data.setUserData(getActivity());
					Log.e("Responce", "" + res);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String res) {

			if (res != null) {

				JSONObject obj = null;
				try {
					obj = new JSONObject(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (obj.getString("success").equalsIgnoreCase("1")) {
						Constant_data.jsonMainArray = obj.getJSONArray("data");
						// Needs myPagerAdapter to already exist, since it refreshes that adapter
						// and does not build a new one.
						myPagerAdapter.refresAdapter(Constant_data.jsonMainArray);
						myPagerAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Holds the bitmap last decoded by the done handler; the delayed runnable scales a final copy
	 * of it.
	 */
	Bitmap bitmap=null;
	
}
