/*
 * Shows the videos of one media-store folder, named by the "name" intent extra, as a thumbnail
 * grid with search, multi-select sharing and deletion. LoadVideosTask queries MediaStore off the
 * main thread and hands its results to allItems and visibleItems. The search listener rebuilds
 * visibleItems from allItems, and each new SingleAlbumAdapter binds the grid to that list and
 * resets the shared selection. A long press starts an ActionMode whose menu drives share or
 * delete, and the cancelDelete flag tells onDestroyActionMode whether ending the mode only clears
 * the selection or starts deleteSelected, which finishes with removeSelectedItems. Layout choices
 * such as column count and hidden info are stored in preferences and applied by recreating the
 * activity.
 */
package nelson.world.videoplayer.allformatplayer.hd.video.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import nelson.world.videoplayer.allformatplayer.hd.video.player.R;

import unnamed.ItemComparator;
import unnamed.MediaUtils;
import unnamed.SettingsStore;

public class VideosGridView extends AppCompatActivity {

    /**
     * The item maps picked in selection mode; membership uses HashMap equality, and the list is
     * replaced whenever a new adapter is built or a selection ends.
     */
    public ArrayList<HashMap<String, String>> selectedItems;
    public Activity activity;
    public GridView gridView;
    public SingleAlbumAdapter adapter;

    /**
     * Read in onCreate from the "HideInfo" preference; toggling it stores the new value and
     * recreates the activity, so it never changes while rows are bound.
     */
    public boolean hideInfo;
    /**
     * Column width in pixels, computed in onCreate; rows also use it as their thumbnail height.
     */
    public float columnWidth;

    public MenuItem deleteItem;
    /**
     * Non-null only while the selection action mode is showing; onDestroyActionMode clears it so
     * the next long press starts a new mode.
     */
    public ActionMode actionMode;
    /**
     * Menu of the action mode, set in onCreateActionMode; hideDeleteItem and showDeleteItem read
     * it, so they work only after the mode has been created.
     */
    public Menu actionMenu;
    public boolean inSelectionMode = false;

    public String albumName = "";
    public SettingsStore preferences;
    public Menu optionsMenu;
    /**
     * The list the adapter reads from; the adapter constructor, toggleSelection and
     * removeSelectedItems all point it at visibleItems, so the two normally name the same list.
     */
    public  ArrayList<HashMap<String, String>>  displayedItems;

    /**
     * Items currently shown in the grid after the search filter; click handlers index into it by
     * grid position.
     */
    public ArrayList<HashMap<String, String>> visibleItems = new ArrayList<HashMap<String, String>>();

    /**
     * Returns the items whose full path contains the query, ignoring case, in their original
     * order. The whole path is tested, so folder names match too: "cat" matches
     * "/storage/emulated/0/Movies/Cat.mp4". An empty query keeps every item, since every string
     * contains the empty string. Each item needs a non-null "path" value.
     */
    public ArrayList<HashMap<String, String>> filterByName(ArrayList<HashMap<String, String>> allItems, String query) {
        query = query.toLowerCase();
        ArrayList<HashMap<String, String>> filteredItems = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).get("path").toLowerCase().contains(query)) {
                filteredItems.add(allItems.get(i));
            }
        }
        return filteredItems;
    }

    /**
     * Adds or removes the item at the given position from the selection.
     *
     * @param position - position of the item selected in the grid
     */
    public void toggleSelection(int position) {
        // Selection only changes while an action mode is open; without one this call does nothing.
        if (actionMode != null) {
            // contains and remove use HashMap equality, so the same item map toggles in and out on
            // repeated calls.
            if (selectedItems.contains(visibleItems.get(position)))
                selectedItems.remove(visibleItems.get(position));
            else
                selectedItems.add(visibleItems.get(position));

            // The mode title counts the selection, e.g. "3  items" or "1  item"; dropping to zero
            // finishes the mode, which runs onDestroyActionMode and, with cancelDelete still true,
            // leaves selection mode.
            if (selectedItems.size() > 1) {
                actionMode.setTitle(selectedItems.size() + "  items");
            } else if (selectedItems.size() == 1) {
                actionMode.setTitle(selectedItems.size() + "  item");
            } else if (selectedItems.size() == 0) {
                actionMode.finish();
            }
            displayedItems = visibleItems;
        }
    }

    @Override
    public void onBackPressed() {
        NavigationHelper.onBack();
        // Reports RESULT_OK to the caller before closing; the transition set right after finish
        // applies to this activity's exit.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.exit_animation_start, R.anim.exit_animation_end);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Settings are loaded first because hideInfo, the column count and the menus below all
        // read them.
        preferences = new SettingsStore(this);
        preferences.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos_grid);
        // albumName is also the bucket name the loader queries for, so it must be set before the
        // task starts.
        albumName = getIntent().getStringExtra("name");
        setTitle(albumName);

        hideInfo = preferences.prefs.getBoolean("HideInfo", false);


        gridView = findViewById(R.id.galleryGridView);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpi = getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        // The column width in dp: screen width in dp divided by the
        // column count. For example, 1080 px at 480 dpi is 360 dp; with 3 columns that gives 120
        // dp per column, which is converted back to px below.
        float columnWidthDp = (displayMetrics.widthPixels / (dpi / DisplayMetrics.DENSITY_DEFAULT)) / preferences.columnCount();
        gridView.setNumColumns(preferences.columnCount());
        // Converts the per-column dp back to pixels; the rounded value is the fixed column width
        // and the thumbnail height used by getView.
        columnWidth = MediaUtils.dpToPx(columnWidthDp, getApplicationContext());
        gridView.setColumnWidth(Math.round(columnWidth));
        // Loading starts only after the grid and column width are set, because onPostExecute binds
        // the adapter to gridView.
        new LoadVideosTask().execute();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hide_show_video_info_menu, menu);
        this.optionsMenu = menu;

        // Hides the option for the column count already in use, so with 3 columns only the 2- and
        // 4-column options show.
        MenuItem twoColumn = optionsMenu.findItem(R.id.two_column);
        if (preferences.columnCount() == 2) {
            twoColumn.setVisible(false);
        }

        MenuItem threeColumn = optionsMenu.findItem(R.id.three_column);
        if (preferences.columnCount() == 3) {
            threeColumn.setVisible(false);
        }

        MenuItem fourColumn = optionsMenu.findItem(R.id.four_column);
        if (preferences.columnCount() == 4) {
            fourColumn.setVisible(false);
        }

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Without a search service the searchable configuration is skipped; the text listener
        // below is set either way.
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        TextView searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(Color.parseColor("#F80000")); // set the text color

        searchText.setHintTextColor(Color.parseColor("#50000000")); // set the hint color

        searchText.setHint("Enter video name here");

        searchView.setBackgroundColor(Color.parseColor("#FFFFFF")); // set the background color

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Each keystroke refilters the full list from allItems, sorts it with ItemComparator
            // on "timestamp" in "dsc" order and binds a new adapter. Building the adapter resets
            // selectedItems, so a search clears any selection. The query is kept in searchQuery so
            // a load finishing later applies the same filter.
            public synchronized boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                ArrayList<HashMap<String, String>> returnList = filterByName(allItems, newText);
                Collections.sort(returnList, new ItemComparator("timestamp", "dsc"));
                visibleItems = returnList;
                adapter = new SingleAlbumAdapter(VideosGridView.this, visibleItems);

                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Returning true marks the change as handled by this listener.
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        setResult(RESULT_OK);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Refreshes the info toggle's title from the stored preference each time the action bar
        // menu opens, so it names the action that selecting it would take.
        if (featureId == AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR && menu != null) {
            final MenuItem hide_show_info = optionsMenu.findItem(R.id.hide_show_info);
            if (preferences.prefs.getBoolean("HideInfo", false)) {
                hide_show_info.setTitle("Show video info");
            } else {
                hide_show_info.setTitle("Hide video info");
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each layout change is written to preferences and then recreate() reruns onCreate, which
        // rebuilds the grid and menus from the new values. The method returns true for every item,
        // including ones it does not handle.
        switch (item.getItemId()) {
            case R.id.hide_show_info:
                hideInfo = !hideInfo;
                preferences.prefs.edit().putBoolean("HideInfo", hideInfo).apply();
                recreate();
                break;
            case R.id.two_column:
                setColumnCount(2);
                recreate();
                break;
            case R.id.three_column:
                setColumnCount(3);
                recreate();
                break;
            case R.id.four_column:
                setColumnCount(4);
                recreate();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Adapter over displayedItems; its constructor writes the outer activity's fields, so each new
     * adapter replaces the shared list and empties the selection.
     */
    public class SingleAlbumAdapter extends BaseAdapter {
        public SingleAlbumAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
            VideosGridView.this.activity = activity;
            VideosGridView.this.displayedItems = list;
            VideosGridView.this.selectedItems = new ArrayList<HashMap<String, String>>();
        }

        @Override
        public int getCount() {
            return displayedItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the item map; code needing the item reads
            // displayedItems.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("WrongConstant")
        public View getView(final int position, View convertView, ViewGroup parent) {


            ViewHolder holder;
            // Row height is set only when a view is inflated. That suffices because hideInfo and
            // columnWidth change only through recreate(), which discards all rows.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(VideosGridView.this.activity).inflate(R.layout.videos_grid_row, parent, false);
                holder.container = convertView.findViewById(R.id.view_place);
                holder.selectedView = convertView.findViewById(R.id.selected_view);
                holder.thumbnail = convertView.findViewById(R.id.galleryImage);
                holder.videoIcon = convertView.findViewById(R.id.video_icon);
                holder.titleText = convertView.findViewById(R.id.tittle);
                holder.sizeText = convertView.findViewById(R.id.size);

                if (hideInfo) {
                    // With info hidden the row is square (height equals column width); otherwise
                    // 50 dp are added below the thumbnail for the name and size lines.
                    holder.container.getLayoutParams().height = Math.round(columnWidth);
                    holder.sizeText.setVisibility(View.GONE);
                    holder.titleText.setVisibility(View.GONE);

                } else {
                    holder.container.getLayoutParams().height = Math.round(columnWidth + MediaUtils.dpToPx(50, getApplicationContext()));
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each bound thumbnail's view id becomes its grid position.
            holder.thumbnail.setId(position);


            // Three row states: selected in selection mode shows the selection overlay; unselected
            // in selection mode hides both overlay and play icon; outside selection mode only the
            // play icon shows.
            if (inSelectionMode && selectedItems.contains(displayedItems.get(position))) {
                holder.videoIcon.setVisibility(View.GONE);
                holder.selectedView.setVisibility(View.VISIBLE);
            } else if (inSelectionMode) {
                holder.selectedView.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.VISIBLE);
            }

            if (!hideInfo) {
                holder.titleText.setText(new File(displayedItems.get(position).get("path")).getName());
                DecimalFormat df = new DecimalFormat("0.0");
                // Size is shown in the largest unit whose value exceeds 1, with one decimal. For
                // 5,000,000 bytes: 4882.8 KB, 4.77 MB, 0.0047 GB, so it prints "4.8 MB".
                double sizeBytes = Long.parseLong(displayedItems.get(position).get("size"));
                double sizeKB = (sizeBytes / 1024.0);
                double sizeMB = (sizeKB / 1024.0);
                double sizeGB = (sizeMB / 1024.0);
                double sizeTB = (sizeGB / 1024.0);
                if (sizeTB > 1) {
                    holder.sizeText.setText(df.format(sizeTB).concat(" TB"));
                } else if (sizeGB > 1) {
                    holder.sizeText.setText(df.format(sizeGB).concat(" GB"));
                } else if (sizeMB > 1) {
                    holder.sizeText.setText(df.format(sizeMB).concat(" MB"));
                } else if (sizeKB > 1) {
                    holder.sizeText.setText(df.format(sizeKB).concat(" KB"));
                } else {
                    holder.sizeText.setText(df.format(sizeBytes).concat(" Bytes"));
                }
            }
            try {
                // Thumbnail load failures are ignored, leaving the image view as it is.
                Glide.with(activity).load(new File(displayedItems.get(position).get("path"))).into(holder.thumbnail);
            } catch (Exception ignored) {
            }
            // Listeners are set on every bind, not only on inflate, because a recycled view's
            // position changes and the listeners capture position.
            holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The first long press vibrates for 100 ms, enters selection mode and starts
                    // the action mode; later long presses only toggle the item.
                    if (!inSelectionMode) {
                        Vibrator vib = (Vibrator) VideosGridView.this.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vib != null) {
                            vib.vibrate(100);
                        }
                        inSelectionMode = true;

                        if (actionMode == null) {
                            actionMode = startActionMode(actionModeCallback);
                        }
                    }
                    // Redraws every row so all play icons hide at once when selection mode begins.
                    adapter.notifyDataSetChanged();
                    // On KitKat and later the delete action is hidden when the long-pressed
                    // video's path lies outside "/storage/emulated/", and shown otherwise; the
                    // most recent long press decides for the whole selection.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !displayedItems.get(position).get("path").contains("/storage/emulated/")) {
                        hideDeleteItem();
                    } else {
                        showDeleteItem();
                    }
                    // Toggling comes after the action mode is started, since toggleSelection does
                    // nothing while actionMode is null.
                    toggleSelection(position);
                    return true;
                }
            });

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inSelectionMode) {
                        toggleSelection(position);
                        adapter.notifyDataSetChanged();
                    } else {

                        // Opens the player with the tapped path, its position and the whole
                        // visible list, so the position indexes into that filtered list.
                        Intent intent = new Intent(VideosGridView.this, MainActivity.class);
                        intent.putExtra("path", visibleItems.get(position).get("path"));
                        intent.putExtra("position", position);
                        intent.putExtra("pathList", visibleItems);
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views in the view's tag so recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            public LinearLayout container;
            public RelativeLayout selectedView;
            public ImageView thumbnail;
            public ImageView videoIcon;
            public TextView titleText;
            public TextView sizeText;
        }
    }

    public class LoadVideosTask extends AsyncTask<Object, Object, Object> {
        // Filled off the main thread and handed to the screen's lists in onPostExecute, so a
        // search during the load neither reads them half-filled nor gets unfiltered items.
        public ArrayList<HashMap<String, String>> loadedItems = new ArrayList<HashMap<String, String>>();
        /**
         * Second list kept as the full set for searching; each row gets its own createItem call
         * for each list.
         */
        public ArrayList<HashMap<String, String>> loadedAll = new ArrayList<HashMap<String, String>>();

        @Override
        public Object doInBackground(Object[] objects) {
            Uri externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE};
            // Selects only videos whose bucket_display_name equals albumName; no sort order is
            // requested because both lists are sorted below.
            Cursor cursor = getContentResolver().query(externalUri, projection, "bucket_display_name = ?", new String[]{String.valueOf(albumName)}, null);
            while (cursor != null && cursor.moveToNext()) {
                String absolutePathOfVideo = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                // Rows missing path, date or size are skipped.
                if (!(size == null || absolutePathOfVideo == null || timestamp == null)) {
                    try {
                        // Videos of 20,480 bytes or less are dropped; a size that cannot be parsed
                        // as a long is not filtered but kept by the catch block.
                        long lsize = Long.parseLong(size);
                        // skip files of 20 KB or less
                        if (lsize > 20480) {
                            loadedItems.add(MediaUtils.createItem(null, absolutePathOfVideo, timestamp, null, size));
                            loadedAll.add(MediaUtils.createItem(null, absolutePathOfVideo, timestamp, null, size));
                        }
                    } catch (Exception ignored) {
                        loadedItems.add(MediaUtils.createItem(null, absolutePathOfVideo, timestamp, null, size));
                        loadedAll.add(MediaUtils.createItem(null, absolutePathOfVideo, timestamp, null, size));
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // Both lists are sorted with ItemComparator on "timestamp" in "dsc" order;
            // filterByName keeps this order later.
            Collections.sort(loadedItems, new ItemComparator("timestamp", "dsc"));
            Collections.sort(loadedAll, new ItemComparator("timestamp", "dsc"));
            // The result is unused; onPostExecute reads the task's own lists.
            return "";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before loading, emptying the shown list.
            visibleItems.clear();

        }

        @Override
        public void onPostExecute(Object o) {
            allItems = loadedAll;
            // Reapplies the current search text, so results arriving after the user typed are
            // filtered; with an empty query all items show. The new adapter also resets the
            // selection.
            visibleItems = filterByName(loadedItems, searchQuery);
            adapter = new SingleAlbumAdapter(VideosGridView.this, visibleItems);

            gridView.setAdapter(adapter);
        }
    }

    /**
     * Both this and showDeleteItem need actionMenu, set when the action mode is created.
     */
    public void hideDeleteItem() {
        deleteItem = actionMenu.findItem(R.id.action_delete);
        deleteItem.setVisible(false);
    }

    public void showDeleteItem() {
        deleteItem = actionMenu.findItem(R.id.action_delete);
        deleteItem.setVisible(true);
    }

    /**
     * Drops the deleted items from the shown and full lists by HashMap equality, leaves selection
     * mode and sets cancelDelete back to true so the next end of an action mode only clears the
     * selection.
     */
    public void removeSelectedItems() {
        for (int i = 0; i < selectedItems.size(); i++) {
            visibleItems.remove(selectedItems.get(i));
            allItems.remove(selectedItems.get(i));
            displayedItems = visibleItems;
        }
        inSelectionMode = false;
        selectedItems = new ArrayList<HashMap<String, String>>();
        adapter.notifyDataSetChanged();
        cancelDelete = true;
    }

    public void deleteSelected() {
        // Shows a non-cancelable bar with one step per selected item; the deletions were already
        // requested in the dialog's YES handler, and the bar is paced by the handler alone.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMax(selectedItems.size());
        progress.setMessage("Deleting...");
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        progress.show();

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs at 0 ms and then every 500 ms: with 3 items progress reaches 1, 2, 3 at 0,
                // 500 and 1000 ms, and the run at 1500 ms sees 3 equal to max, dismisses the
                // dialog and removes the items from the grid.
                if (progress.getProgress() == progress.getMax()) {
                    handler.removeCallbacks(this);
                    progress.dismiss();
                    removeSelectedItems();
                } else {
                    progress.incrementProgressBy(1);
                    // advance the progress bar by one step every 500 ms
                    handler.postDelayed(this, 500);
                }
            }
        };

        handler.postDelayed(progressRunnable, 0);
    }

    /**
     * Created with the activity on the main thread, so runnables posted to it run on the main
     * looper.
     */
    public final Handler handler = new Handler();
    public Runnable progressRunnable;

    /**
     * Drives the multi-select bar. Its actions set cancelDelete before finishing the mode, and
     * onDestroyActionMode reads that flag.
     */
    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            actionMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            VideosGridView.this);
                    if (selectedItems.size() == 1) {
                        builder.setMessage("Do you want to delete this item?");
                    } else {
                        builder.setMessage(new StringBuilder("Do you want to delete these ")
                                .append(selectedItems.size())
                                .append(" items?")
                                .toString());
                    }

                    builder.setCancelable(true);
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // NO keeps cancelDelete true, so finishing the mode just clears the
                            // selection.
                            dialog.cancel();
                            cancelDelete = true;
                            actionMode.finish();
                        }
                    });

                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            File file;

                            // For each selected path that still exists, a media scan is requested
                            // and the uri it reports is deleted through the content resolver; that
                            // deletion runs later, in the scan callback.
                            for (int i = 0; i < selectedItems.size(); i++) {
                                file = new File(String.valueOf(selectedItems.get(i).get("path")));
                                if (file.exists()) {

                                    try {

                                        MediaScannerConnection.scanFile(getApplicationContext(),
                                                new String[]{
                                                        file.toString()}, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    @Override
                                                    public void onScanCompleted(String path,
                                                                                final Uri uri) {
                                                        getApplicationContext()
                                                                .getContentResolver()
                                                                .delete(uri,
                                                                        null,
                                                                        null);
                                                    }
                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                            }
                            // Setting cancelDelete false before finish makes onDestroyActionMode
                            // start deleteSelected instead of clearing the selection.
                            cancelDelete = false;
                            dialog.dismiss();
                            actionMode.finish();
                        }
                    });

                    Dialog alert = builder.create();
                    if (alert.getWindow() != null) {
                        // Dims the screen behind the dialog to 80 percent.
                        alert.getWindow().setDimAmount(.8f);
                    }
                    alert.show();
                    return true;

                case R.id.action_share:
                    ArrayList<Uri> videoUris = new ArrayList<>();

                    // Before Lollipop plain file URIs are shared; from Lollipop on FileProvider
                    // URIs are built, which needs a provider with this authority whose paths cover
                    // the file, or getUriForFile throws.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            videoUris.add(Uri.fromFile(new File(String.valueOf(selectedItems
                                    .get(i).get("path")))));
                        }
                    } else {
                        File file;
                        for (int i = 0; i < selectedItems.size(); i++) {
                            file = new File(String.valueOf(selectedItems.get(i).get("path")));
                            videoUris.add(FileProvider.getUriForFile(VideosGridView.this, "com.example.videoplayer.provider", file));
                        }
                    }


                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("video/*");
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris);
                    startActivity(Intent.createChooser(intent, "Share via"));
                    // Sharing leaves the files in place, so cancelDelete is true and ending the
                    // mode only clears the selection.
                    cancelDelete = true;
                    actionMode.finish();
                    return true;
                default:
                    return false;
            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends: through finish in an action, an empty selection in
            // toggleSelection, or the user closing the bar. With cancelDelete true selection mode
            // ends and the grid redraws without overlays; with false the timed delete starts.
            actionMode = null;
            if (cancelDelete) {
                inSelectionMode = false;
                selectedItems = new ArrayList<HashMap<String, String>>();
                adapter.notifyDataSetChanged();
            } else {
                deleteSelected();
            }
        }
    };

    /**
     * Stores the chosen column count under "ColumnNo" and sets the "ColumnChange" flag; callers
     * then recreate the activity so onCreate reads the new count.
     */
    public void setColumnCount(Integer prefValue) {
        preferences.prefs.edit().putInt("ColumnNo", prefValue).apply();
        preferences.prefs.edit().putBoolean("ColumnChange", true).apply();
    }

    /**
     * Full list of the album's loaded videos, replaced when loading finishes; searches filter from
     * it and deletions remove from it.
     */
    public ArrayList<HashMap<String, String>> allItems = new ArrayList<HashMap<String, String>>();
    /**
     * Last search text; an empty value means no filter.
     */
    public String searchQuery = "";
    /**
     * True except between YES in the delete dialog and the end of deleteSelected; tells
     * onDestroyActionMode whether to clear the selection or run the delete.
     */
    public boolean cancelDelete = true;
}
