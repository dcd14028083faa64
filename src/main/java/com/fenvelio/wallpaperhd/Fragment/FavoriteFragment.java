/*
 * Shows the user's favourite wallpapers in a swipeable pager and lets them share the current one,
 * set it as the device wallpaper in a wide or fixed fit, or remove it from favourites.
 * onCreateView loads favourites from the local database into finalFavlist and builds the pager
 * from it. When the network is up, get_fav_wallpapers fetches the server list, stores ids that are
 * missing locally, reloads finalFavlist, rebuilds the adapter and hands the server array to the
 * bound download service. Share and set both read wp<id>.jpg from the Wallpaper folder under the
 * app's external files dir, so that file must already be saved there. Removal also clears
 * is_favourite in the shared Constant_data.jsonFavArray and jsonMainArray, and isBottom records
 * whether the set-options panel is closed.
 */
package com.fenvelio.wallpaperhd.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.refactor.library.SmoothCheckBox;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;
import com.fenvelio.wallpaperhd.DownlaodService;
import com.fenvelio.wallpaperhd.R;
import com.fenvelio.wallpaperhd.Static.Constant_data;
import com.fenvelio.wallpaperhd.Static.Database_users;
import com.fenvelio.wallpaperhd.Static.dbvalue;
import com.fenvelio.wallpaperhd.util.UserFunctions;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built on the platform android.app.Fragment, so getActivity() and the lifecycle calls below are
 * the framework ones.
 */
public class FavoriteFragment extends Fragment {

    /**
     * Static, so every onCreateView overwrites it with the favourite icon of the newest layout.
     */
    public static ImageView favorite;
    ImageView photo;
    Button txt_set;
    ProgressBar progress;
    Activity act;
    ProgressDialog pDialog;
    LinearLayout setLayout;
    public LinearLayout set_dialog;
    TextView txtShare, done;
    View view;
    /**
     * Filled by the done handler from the saved image file, then scaled before it is handed to
     * WallpaperManager.
     */
    Bitmap bitmap = null;
    /**
     * Either "wide" or "fix", set by the check boxes; any value not equal to "wide" (ignoring
     * case) takes the exact-screen-size path in the done handler.
     */
    String tag = "wide";

    /**
     * Stays null until onServiceConnected runs, which happens after bindService returns, so
     * callers reach it inside a try.
     */
    public DownlaodService downlaodService;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String userid;
    int[] img = {R.drawable.background, R.drawable.background, R.drawable.background, R.drawable.background,
            R.drawable.background, R.drawable.background, R.drawable.background, R.drawable.background};
    Database_users database_users;
    /**
     * Two back presses closer together than this finish the activity; see onResume.
     */
    private static final long DOUBLE_CLICK_TIME_DELTA = 500;//milliseconds
    /**
     * Starts at 0, so the first back press is always far enough from it to count as a single
     * press.
     */
    long lastClickTime = 0;
    UserFunctions userfunction;
    ViewPager viewPager;
    MyPagerAdapter myPagerAdapter;
    /**
     * Keeps the service from the local binder so get_fav_wallpapers can start downloads through
     * it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            DownlaodService.LocalBinder binder = (DownlaodService.LocalBinder) service;
            downlaodService = binder.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };
    RelativeLayout widelayout, fixlayout;
    SmoothCheckBox widecheck, fixcheck;
    /**
     * True while the set-options panel is closed; each SlideToAbove is paired with setting it
     * false and each SlideToDown with setting it true.
     */
    boolean isBottom = true;
    int position;
    /**
     * Replaced wholesale by getfavoriteList, and each adapter keeps the list it was built with, so
     * a reload needs a new adapter.
     */
    List<dbvalue> finalFavlist = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        view = inflater.inflate(R.layout.sliding_page, container, false);
        act = getActivity();
        Constant_data.favoriteFragment = this;
        prefs = getActivity().getSharedPreferences("WallPaper", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Lets share hand on its file:// URI on Android 7 and later, as SlidingFragment does.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // setcontent reassigns this field from the inflated layout, so that progress bar is the
        // one the rest of the code uses.
        progress = (ProgressBar) container.findViewById(R.id.progress);
        database_users = new Database_users(getActivity());


        // Must run before either branch below builds the adapter, since the pager pages come from
        // finalFavlist.
        getfavoriteList();
        // Assigns every view field used by the listeners below, so it has to come before any of
        // them is attached.
        setcontent();
        // Null when no user id is saved; it is passed as-is to both server tasks.
        userid = prefs.getString("Uuser_id", null);

        try {
            Intent intent = new Intent(getActivity(), DownlaodService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; the connection callback
            // fills downlaodService later.
            getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both branches show the local list at once; only the online branch also fetches the
        // server list, which rebuilds the adapter when it returns.
        if (Constant_data.isNetworkAvailableornot(getActivity())) {
            myPagerAdapter = new MyPagerAdapter(finalFavlist);
            viewPager.setAdapter(myPagerAdapter);
            // Keeps every page alive so images are not reloaded on swipe; an empty list gives 0,
            // which ViewPager raises to its minimum of 1.
            viewPager.setOffscreenPageLimit(finalFavlist.size());

            get_fav_wallpapers task = new get_fav_wallpapers(userid);
            // execute() queues the task on AsyncTask's serial executor.
            task.execute();
        } else {
            myPagerAdapter = new MyPagerAdapter(finalFavlist);
            viewPager.setAdapter(myPagerAdapter);
            viewPager.setOffscreenPageLimit(finalFavlist.size());
        }

        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pages are built from finalFavlist, so the pager index picks the wallpaper
                // there, whatever order or length Constant_data.jsonFavArray has.
                int pos = viewPager.getCurrentItem();
                // If the lookup fails the id stays empty, and the path below becomes
                // .../Wallpaper/wp.jpg.
                String wallpaperid = "";
                try {
                    wallpaperid = finalFavlist.get(pos).getWallpaperid();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // For id "42" this gives <external files dir>/Wallpaper/wp42.jpg, the same name
                // get_fav_wallpapers stores as the image name.
                String path = getActivity().getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "Wallpaper" + File.separator + "wp" + wallpaperid + ".jpg";


                Uri myURI = null;
                try {
                    myURI = Uri.parse("file://" + path);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(myURI);

                try {
                    Intent shareIntent = new Intent();
                    // SEND_MULTIPLE with a one-item list, so EXTRA_STREAM carries an ArrayList of
                    // URIs.
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    shareIntent.setType("image/*");
                    startActivity(Intent.createChooser(shareIntent, "Share images to.."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Requires Constant_data.mainActivity and its tracker to be set before the first swipe.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

                Constant_data.mainActivity.mTracker.setScreenName("Wallpaper screen");
                Constant_data.mainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("WallPaper Screen").setAction("Swipe").setValue(i).build());

            }

            @Override
            public void onPageSelected(int i) {
                position = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        // Touching the pager closes an open options panel; returning false still lets the pager
        // handle the swipe.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isBottom == false) {
                    SlideToDown();
                    isBottom = true;
                }
                return false;
            }
        });

        set_dialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returns false, so touches on the panel pass through to the views under it.
                return false;
            }
        });
        // Logs the tap, then toggles the set-options panel open or closed.
        txt_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewPager.getCurrentItem();
                // Defaults to "0" so Long.parseLong below still parses when the lookup fails; id
                // "17" is sent as value 17, and a non-numeric id throws and only skips the event.
                String wallpaperid = "0";
                try {
                    wallpaperid = finalFavlist.get(pos).getWallpaperid();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Constant_data.mainActivity.mTracker.setScreenName("Wallpaper screen");
                try {
                    Constant_data.mainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Favourite Wallpaper").setAction("Clicked").setValue(Long.parseLong(wallpaperid)).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Opening hides the set button row, shows the panel and fades the main menu from
                // 1.0 to 0.1 over 500 ms before hiding it.
                if (isBottom) {
                    setLayout.setVisibility(View.GONE);
                    set_dialog.setVisibility(View.VISIBLE);

                    AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.1f);
                    animation1.setDuration(500);
                    animation1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Hidden only after the fade, so the menu stays visible while it dims.
                            Constant_data.mainActivity.menu.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    Constant_data.mainActivity.menu.startAnimation(animation1);

                    SlideToAbove();
                    isBottom = false;
                } else {
                    SlideToDown();
                    isBottom = true;
                }
            }
        });

        // Matches the initial value of tag.
        widecheck.setChecked(true);
        // The two check boxes and their rows act as one radio group: each click checks one box,
        // clears the other and sets tag to match.
        widecheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                widecheck.setChecked(true);
                fixcheck.setChecked(false);
                tag = "wide";
            }
        });

        fixcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                widecheck.setChecked(false);
                fixcheck.setChecked(true);
                tag = "fix";
            }
        });

        widelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                widecheck.setChecked(true);
                fixcheck.setChecked(false);
                tag = "wide";
            }
        });

        fixlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                widecheck.setChecked(false);
                fixcheck.setChecked(true);
                tag = "fix";
            }
        });

        // Closes the panel, shows the spinner, then loads the saved file for the current page and
        // sets it as wallpaper after a delay.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int pos = viewPager.getCurrentItem();
                String wallpaperid = "";
                try {
                    wallpaperid = finalFavlist.get(pos).getWallpaperid();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The panel slides away before the image work starts, so the spinner is visible
                // during the work.
                SlideToDown();
                isBottom = true;
                progress.setVisibility(View.VISIBLE);
                String path = getActivity().getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "Wallpaper" + File.separator + "wp" + wallpaperid + ".jpg";


                Uri myURI = null;
                try {
                    myURI = Uri.parse("file://" + path);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Uri finalMyURI = myURI;
                // The click already runs on the UI thread, so runOnUiThread runs this block at
                // once instead of posting it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reads the whole image from the file URI; a missing file throws, and
                            // the outer catch hides the spinner.
                            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), finalMyURI);

                            final WallpaperManager myWallpaperManager
                                    = WallpaperManager.getInstance(getActivity());
                            // The fixed fit stretches the image to the exact screen size whatever
                            // its aspect ratio; for a 1080x2340 screen, any image becomes
                            // 1080x2340.
                            if (!tag.equalsIgnoreCase("wide")) {
                                try {
                                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                                    Point sizeThePoint = new Point();
                                    display.getSize(sizeThePoint);
                                    final int height = sizeThePoint.y;
                                    final int width = sizeThePoint.x;
                                    // The Handler is made on the UI thread, so the delayed
                                    // runnable runs there one second later; the spinner is hidden
                                    // whether setBitmap succeeds or fails.
                                    Handler handler = new Handler();
                                    final Bitmap finalBitmap = bitmap;
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                myWallpaperManager.setBitmap(Bitmap.createScaledBitmap(finalBitmap, width, height, true));

                                                Toast.makeText(getActivity(), "Wallpaper has been set", Toast.LENGTH_LONG).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            progress.setVisibility(View.GONE);
                                        }
                                    }, 1000);
                                } catch (Exception e) {
                                    progress.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    int width;
                                    final int height;
                                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                                    Point sizeThePoint = new Point();
                                    display.getSize(sizeThePoint);
                                    height = sizeThePoint.y;
                                    width = sizeThePoint.x;


                                    // The wide fit makes the image 30% wider than the screen,
                                    // truncated to an int; for a width of 1080 this gives 1404 by
                                    // the screen height.
                                    final int screenwidth = (int) (width * 1.3);


                                    int ii = height * bitmap.getWidth() / bitmap.getHeight();

                                    Handler handler = new Handler();
                                    final Bitmap finalBitmap = bitmap;
                                    // Same delayed set as the fixed branch, but with the widened
                                    // size.
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                myWallpaperManager.setBitmap(Bitmap.createScaledBitmap(finalBitmap,
                                                        screenwidth, height, true));

                                                Toast.makeText(getActivity(), "Wallpaper has been set", Toast.LENGTH_LONG).show();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            progress.setVisibility(View.GONE);

                                        }
                                    }, 1000);
                                } catch (Exception e) {
                                    progress.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }
                            }


                        } catch (Exception e) {
                            // Any failure before the delayed runnable is posted lands here, and
                            // the spinner is hidden at once.
                            progress.setVisibility(View.GONE);
                            e.printStackTrace();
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

        // The root view has to be focusable and focused, or it never receives key events for the
        // listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on ACTION_UP, so each press counts once; presses at 1000 ms and 1300
                // ms are 300 ms apart and finish the activity, while a lone press only closes an
                // open panel.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    long clickTime = System.currentTimeMillis();
                    if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                        getActivity().finish();


                    } else {
                        if (set_dialog.getVisibility() == View.VISIBLE) {
                            SlideToDown();
                            isBottom = true;
                        }
                    }
                    lastClickTime = clickTime;

                    // Consuming the back key means a single press never pops the fragment or
                    // leaves the screen.
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Releases the binding made in onCreateView.
     */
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

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size; the view must already be
     * laid out, since a zero width or height makes createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }


    /**
     * Needs view to be inflated first; every lookup is by id in this fragment's own layout.
     */
    private void setcontent() {
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        txt_set = (Button) view.findViewById(R.id.txt_set);
        setLayout = (LinearLayout) view.findViewById(R.id.setLayout);
        txtShare = (TextView) view.findViewById(R.id.txtShare);

        fixcheck = (SmoothCheckBox) view.findViewById(R.id.fixcheck);
        widecheck = (SmoothCheckBox) view.findViewById(R.id.widecheck);
        set_dialog = (LinearLayout) view.findViewById(R.id.set_dialog);
        widelayout = (RelativeLayout) view.findViewById(R.id.widelayout);
        fixlayout = (RelativeLayout) view.findViewById(R.id.fixlayout);
        done = (TextView) view.findViewById(R.id.done);
        favorite = (ImageView) view.findViewById(R.id.favorite);
        photo = (ImageView) view.findViewById(R.id.photo);
        progress = (ProgressBar) view.findViewById(R.id.progress);
    }

    /**
     * Makes the panel visible before the slide-up starts, so it is shown while it animates in.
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
     * Slides the panel down and fades the menu and set row back in; the panel is set to GONE only
     * when the slide ends, so it stays visible while it moves.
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
                // Undoes the GONE set on the menu when the panel was opened.
                Constant_data.mainActivity.menu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        set_dialog.startAnimation(slide);

        // One fade animation runs on both the menu and the set row, so they appear together over
        // 1000 ms.
        AlphaAnimation animation1 = new AlphaAnimation(0.1f, 1.0f);
        animation1.setDuration(1000);
        animation1.setAnimationListener(new Animation.AnimationListener() {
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
        Constant_data.mainActivity.menu.startAnimation(animation1);
        setLayout.startAnimation(animation1);
    }


    /**
     * If getFAVORITE throws, finalFavlist keeps the empty list made just before, so the pager
     * shows no pages instead of stale ones.
     */
    public void getfavoriteList() {
        try {
            finalFavlist = new ArrayList<>();
            finalFavlist = database_users.getFAVORITE();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one page per favourite in mdata, each showing the full-size image and a heart icon
     * that removes it.
     */
    private class MyPagerAdapter extends PagerAdapter {
        List<dbvalue> mdata;
        /**
         * Written by the remove click, then set back to false in the same click.
         */
        boolean flag = false;

        public MyPagerAdapter(List<dbvalue> data) {
            this.mdata = data;
        }

        /**
         * Swaps in a new list and asks the pager to redraw from it.
         */
        public void refresAdapter(List<dbvalue> data) {
            this.mdata = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mdata.size();
        }

        @Nullable
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Holds this page's views so the remove click can change the icon of its own page.
            final ViewHolder holder = new ViewHolder();

            View itemView = getActivity().getLayoutInflater().inflate(R.layout.pager_item, null);
            holder.imageView = (ImageView) itemView.findViewById(R.id.imageView);
            holder.progress = (ProgressBar) itemView.findViewById(R.id.progress);
            holder.favorite = (ImageView) itemView.findViewById(R.id.favorite);

            // The holder is stored under a resource-id key so the plain position tag can sit
            // beside it.
            itemView.setTag(R.layout.pager_item, holder);
            itemView.setTag(position);

            // Every page starts red, since each entry in this list is a favourite.
            holder.favorite.setImageResource(R.drawable.red);
            holder.favorite.setOnClickListener(new View.OnClickListener() {
                // Removing sets the icon to white, sends a remove request to the server, clears
                // is_favourite in the shared JSON arrays and deletes the local row; the page stays
                // in the pager until the list is reloaded.
                @Override
                public void onClick(View v) {

                    String wallpaperid = "";
                    try {
                        String checkid;
                        try {
                            // position is the final parameter of instantiateItem, so each page's
                            // listener keeps its own index.
                            checkid = mdata.get(position).getWallpaperid();
                        } catch (Exception e) {
                            e.printStackTrace();
                            checkid = "";
                        }
                        flag = database_users.verificationwallpaper(checkid);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    try {
                        wallpaperid = mdata.get(position).getWallpaperid();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    holder.favorite.setImageResource(R.drawable.white);
                    flag = false;

                    try {
                        add_favorite task1 = new add_favorite(userid, wallpaperid, "remove");
                        // The thread-pool executor lets this request run beside get_fav_wallpapers
                        // instead of queuing behind it on the serial executor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            task1.execute();
                        try {
                            // Indexed by pager position; if jsonFavArray is shorter, getJSONObject
                            // throws a JSONException that is caught here. If the array is null,
                            // the outer catch is reached and the loop below is skipped.
                            Constant_data.jsonFavArray.getJSONObject(position).put("is_favourite", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Clears the flag on every main-list entry whose wallpaper_id matches,
                        // ignoring case, so other screens see it as no longer a favourite.
                        for (int j = 0; j < Constant_data.jsonMainArray.length(); j++) {
                            String str_is_favourite = "0";

                            try {
                                if (Constant_data.jsonMainArray.getJSONObject(j).get("wallpaper_id").toString().equalsIgnoreCase
                                        (wallpaperid)) {
                                    try {
                                        Constant_data.jsonMainArray.getJSONObject(j).put("is_favourite", str_is_favourite);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Runs even when the server request or the JSON updates failed, so the
                        // local database always drops the row.
                        database_users.deletefavorite(wallpaperid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
            String path = null;
            try {
                // Strips "thumb_" from the stored path so the full-size image is requested, and
                // receives the path that Picasso then loads.
                path = Constant_data.download_content(mdata.get(position).getImagepath().replace("thumb_", ""), mdata.get(position).getWallpaperid(), getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("File Path", "File Path" + path);
            try {
                Picasso.get()
                        .load(path)
                        .into(holder.imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The same view is returned as the page key, which is why isViewFromObject compares by
            // identity.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the pager_item root to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        class ViewHolder {
            private ImageView imageView;
            private ProgressBar progress;
            private ImageView favorite;
        }
    }

    /**
     * Sends a favourite change to the server while a non-cancelable dialog blocks the screen; the
     * third argument is the action string, here always "remove".
     */
    private class add_favorite extends AsyncTask<String, Integer, String> {
        String userid, id, remove;

        public add_favorite(String userid, String id, String remove) {
            this.userid = userid;
            this.id = id;
            this.remove = remove;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is a fragment field, so a second task started before the first finishes
            // replaces the dialog the first one will dismiss.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String responce = null;
            try {
                userfunction = new UserFunctions();
                try {
                    responce = userfunction.add_favorite(userid, id, remove);
                    Log.e("Responce", "" + responce);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return responce;
        }

        @Override
        protected void onPostExecute(String responce) {
            // Both branches dismiss the dialog, so a failed or empty request still unblocks the
            // screen.
            if (responce != null) {
                JSONObject json = null;
                try {
                    json = new JSONObject(responce);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    pDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    json.getString("success").equalsIgnoreCase("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    pDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the user's favourites from the server, stores ids not yet in the local database,
     * rebuilds the pager and starts downloading the images.
     */
    private class get_fav_wallpapers extends AsyncTask<String, Integer, String> {
        String userid;

        public get_fav_wallpapers(String userid) {
            this.userid = userid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
             // The matching hide is the first step of onPostExecute, so the spinner clears even
             // when the response is null.
             progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responce = null;
            try {
                userfunction = new UserFunctions();
                try {
                    responce = userfunction.get_fav_categories(userid);
                    Log.e("Responce", "" + responce);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return responce;
        }

        @Override
        protected void onPostExecute(String responce) {
            try {
                 progress.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (responce != null) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(responce);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Any success value other than "1" shows the not-available alert; a null obj
                    // throws and is caught below.
                    if (obj.getString("success").equalsIgnoreCase("1")) {


                        JSONArray tmpArray = obj.getJSONArray("data");

                        // The server array replaces jsonFavArray, which the remove handler indexes
                        // by pager position.
                        Constant_data.jsonFavArray = tmpArray;
                        // Merges the server list into the database; ids already in finalFavlist
                        // are skipped, so running this again adds no duplicate rows.
                        for (int i = 0; i < tmpArray.length(); i++) {
                            JSONObject c1;
                            try {
                                c1 = tmpArray.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A bad entry leaves c1 null, so the next get throws a
                                // NullPointerException that the JSONException catch does not
                                // handle, and the outer catch ends the merge.
                                c1 = null;
                            }
                            String wallpaperid;
                            try {
                                wallpaperid = c1.get("wallpaper_id").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                wallpaperid = "";
                            }

                            // Stays true only if no local entry has this id, compared ignoring
                            // case; the scan runs over the whole list for each server item.
                            boolean flag = true;
                            for (int j = 0; j < finalFavlist.size(); j++) {

                                if (wallpaperid.equalsIgnoreCase(finalFavlist.get(j).getWallpaperid())) {
                                    flag = false;

                                }
                            }

                            if (flag) {

                                dbvalue db_value = new dbvalue();
                                try {
                                    db_value.setWallpaperid(wallpaperid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    db_value.setCategoryid(c1.get("category_id").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                String imagepath = null;
                                try {
                                    // Stored without the thumbnail prefix so the pager loads the
                                    // full-size image.
                                    imagepath = c1.get("image_url").toString().replace("thumb_", "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    db_value.setImagepath(imagepath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                try {
                                    // Matches the wp<id>.jpg file name the share and set handlers
                                    // build.
                                    db_value.setImagename("wp" + wallpaperid + ".jpg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //this will add details in database
                                try {
                                    database_users.addfavorite(db_value);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reloads from the database so the new rows appear in the list the next
                        // adapter gets.
                        getfavoriteList();

                        // A new adapter is needed because the old one still holds the previous
                        // list reference.
                        myPagerAdapter = new MyPagerAdapter(finalFavlist);
                        viewPager.setAdapter(myPagerAdapter);
                        viewPager.setOffscreenPageLimit(finalFavlist.size());

                        try {
                            // Passes the whole server array, including ids that were already
                            // stored locally.
                            downlaodService.startDownload(getActivity(), tmpArray);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    } else {

                        Constant_data.showAlertMsg(getActivity(), "", "Favorite Wallpaper not available...");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
