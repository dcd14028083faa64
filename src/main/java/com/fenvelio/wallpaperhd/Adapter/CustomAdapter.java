/*
 * Binds a JSON array of category objects to list rows, each showing the category name and a 50x50
 * icon loaded through Picasso. The icon comes from the "category_image" URL. When that key is
 * missing, it comes from a file named by "category_path" under the app's external files
 * "Wallpaper" folder. The row at the selected position, set through setSelectedItem, gets a
 * different background each time rows are bound. A private AsyncTask downloads an image URL,
 * recompresses it as JPEG at quality 40 and saves it as "Wallpaper/cg<id>.jpg" in that same
 * folder.
 */
package com.fenvelio.wallpaperhd.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvelio.wallpaperhd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomAdapter extends BaseAdapter {

    Context context;
    JSONArray rowItem;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedItem is called.
     */
    private int mSelectedItem;

    public CustomAdapter(Context context, JSONArray rowItem) {
        this.context = context;
        this.rowItem = rowItem;
    }

    @Override
    public int getCount() {
        return rowItem.length();
    }

    @Override
    public Object getItem(int position) {
        return rowItem;
    }

    /**
     * Throws JSONException when position holds no object or the object has no "category_id" key.
     */
    public Object getItemvalue(int position) throws JSONException {
        return rowItem.getJSONObject(position).getString("category_id");
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows are rebound as they are; only new rows are inflated, and they are inflated
        // without a parent.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item, null);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
        LinearLayout ln = (LinearLayout) convertView.findViewById(R.id.linear);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        // Each stays null when its key is missing; a null name is then shown as the text "null"
        // because of the concatenation below.
        String name = null,namepath = null;
        try {
            name = rowItem.getJSONObject(position).get("category_name").toString();
        }catch (JSONException e){e.printStackTrace();}
        try {
             namepath = rowItem.getJSONObject(position).get("category_image").toString();
        }catch (JSONException e){e.printStackTrace();}
        if (position == mSelectedItem) {
            ln.setBackgroundColor(context.getResources().getColor(R.color.menudrawerselctedback));
        } else {
            ln.setBackgroundColor(context.getResources().getColor(R.color.menudrawerback));
        }
        try {
             rowItem.getJSONObject(position).get("category_id").toString();
        }catch (JSONException e){e.printStackTrace();}
        // Any exception from Picasso on this path is only logged.
        if (namepath != null){
            try {
                Picasso.get().load(namepath).resize(50,50).into(imageView);
            }catch (Exception e){e.printStackTrace();}
        }else{
            // fall back to the locally stored category image
            String ab = null;
            try {
                // For example, category_path "cg7.jpg" gives <files dir>/Wallpaper/cg7.jpg, the
                // same name the download task writes. If getExternalFilesDir returns null, as it
                // can while storage is unavailable, the NullPointerException is caught and ab
                // stays null.
                ab = context.getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "Wallpaper/" + rowItem.getJSONObject(position).get("category_path").toString();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                // With no path Picasso is given no file, and it clears the image view, so a
                // reused row does not keep the previous row's icon.
                Picasso.get().load(ab == null ? null : new File(ab)).resize(50,50).into(imageView);
            }catch (Exception e){e.printStackTrace();}
        }

        txtTitle.setText("" + name);

        return convertView;
    }

    /**
     * params[0] is an id placed in the file name and params[1] is the image URL. The bitmap is
     * kept in a field so onPostExecute can recycle it on the UI thread.
     */
    private class DownloadAsyncTask extends AsyncTask<String, Void, String> {
        Bitmap bitmap = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = null;
                try {
                    // A malformed URL leaves url null; openStream then throws a
                    // NullPointerException, the outer catch logs it, and nothing is written.
                    url = new URL(params[1]);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    // decodeStream returns null for data that is not an image, which makes
                    // compress below throw into the same outer catch.
                    bitmap = BitmapFactory.decodeStream(url.openStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole JPEG is buffered in memory before the file is opened.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);

                try {
                    // The extra "/" before File.separator yields a doubled separator, which File
                    // collapses when it normalizes the path.
                    File imagedir = new File(context.getExternalFilesDir(null).getAbsolutePath()
                            + "/"
                            + File.separator + "Wallpaper/");

                    if (imagedir.exists() == false) {
                        imagedir.mkdirs();
                    }
                } catch (Exception es) {
                    es.printStackTrace();
                }

                File file = null;
                try {
                    // For params[0] "7" this is <files dir>/Wallpaper/cg7.jpg.
                    file = new File(context.getExternalFilesDir(null).getAbsolutePath()
                            + File.separator + "Wallpaper" + File.separator + "cg" + params[0] + ".jpg");
                } catch (Exception es) {
                    es.printStackTrace();
                }

                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileOutputStream fo = null;
                try {
                    // Opening the stream truncates any existing file, so a new download replaces
                    // the old image.
                    fo = new FileOutputStream(file);
                    try {
                        fo.write(out.toByteArray());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("error", "Downloading Image Failed");
                bitmap = null;
            }
            // The result is "success" whatever happened, and onPostExecute does not read it.
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // bitmap is null when decoding failed or the outer catch ran; otherwise its pixel
                // memory is freed here after the file was written.
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only stores the position; the highlight moves when rows are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedItem(int position) {
        mSelectedItem = position;
    }
}
