/*
 * Drives the main editing screen: it binds the layout's buttons, seek bar and MosaicView, routes
 * clicks through one id-based listener, and forwards effect, mode, scale, rotation, reset and save
 * requests to the view. Loading an image goes through a storage permission check, then a system
 * content chooser (request 1000), then onActivityResult, which hands the decoded bitmap and its
 * path to the view. The current effect is mirrored in effectMode so the seek bar can re-apply it,
 * and the chosen color is stored through ColorPrefs and read back whenever an effect is set.
 * onCreate also loads a banner ad and may show a feedback dialog.
 */
package com.renvavik.mosaic;

import com.google.android.gms.ads.AdRequest;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import rating.FeedbackDialog;
import rating.AppRater;
import colorpicker.ColorPickerBuilder;
import util.ColorPrefs;
import util.ImageUtils;

public class MainActivity extends AppCompatActivity {

    private AdView adView;


    private Button loadButton;
    private Button resetButton;
    private Button saveButton;
    private Button modeButton;
    private Button rotateButton;

    private Button mosaicButton;
    private Button blurButton;
    private Button colorButton;

    private TextView scaleText;

    private ImageView logoImage;

    private SeekBar seekBar;

    private MosaicView mosaicView;

    private ImageButton settingsButton;
    /**
     * Created lazily on the first mode-button click and then reused, so its items and listener are
     * set only once.
     */
    private ModePopup modePopup;

    /**
     * Mirrors the effect last set on mosaicView; onStopTrackingTouch re-applies it, so every
     * effect change should go through setEffectMode to keep the two in step.
     */
    private MosaicView.Effect effectMode = MosaicView.Effect.MOSAIC;

    /**
     * If the storage permission is missing it requests it under code 2000 and returns without
     * opening anything; onRequestPermissionsResult calls back here once it is granted. With the
     * permission held, it opens a chooser for any image type under request code 1000, the code
     * onActivityResult checks.
     */
    private void openImagePicker() {
        int REQUEST_EXTERNAL_STORAGE = 2000;
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_image)), 1000);
            // Runs right after the chooser is launched, not after a result arrives, so the view is
            // cleared even if the user then cancels.
            resetMosaicView();
        }
    }

    private void resetMosaicView() {
        mosaicView.reset();
    }

    /**
     * Only builds the popup; the caller shows it. The early return keeps a second click from
     * rebuilding it.
     */
    private void showModeMenu() {
        if (modePopup != null) {
            return;
        }
        modePopup = new ModePopup(this);
        List<ModePopup.Item> list = new LinkedList<ModePopup.Item>();
        // Item order matters: modeSelectListener maps index 0 to PATH and 1 to GRID.
        list.add(new ModePopup.Item(null, getResources().getString(R.string.mode_path)));
        list.add(new ModePopup.Item(null, getResources().getString(R.string.mode_grid)));
        modePopup.setItems(list);
        modePopup.setListener(modeSelectListener);
    }

    private void showColorPicker() {
        ColorPickerBuilder builder = new ColorPickerBuilder(this);

        // Kept so the listener can look up the string at the chosen position; that string is what
        // gets stored and later parsed, so each array entry must be a color string
        // Color.parseColor accepts.
        final ArrayList<String> colorNames = new ArrayList<String>();
        colorNames.addAll(Arrays.asList(getResources().getStringArray(R.array.color_picker)));

        String color = ColorPrefs.getColor();
        builder
                .setColors(colorNames)
                .setSelectedColor(Color.parseColor(color))
                .setColumns(5)
                .setListener(new ColorPickerBuilder.Listener() {
                    @Override
                    public void onColorSelected(int position, int color) {
                        Log.d("MainActivity", "color = " + color);
                        Log.d("MainActivity", "color hex = " + Integer.toHexString(color));
                        Log.d("MainActivity", "color from list = " + colorNames.get(position));
                        // Stores the name, not the int color, then switches to the COLOR effect,
                        // which reads the preference back through setEffectMode.
                        ColorPrefs.setColor(colorNames.get(position));
                        setEffectMode(MosaicView.Effect.COLOR);
                    }

                    @Override
                    public void onDialogDismissed() {

                    }

                })
                .setDrawDividers(true).show();
    }

    private void showFeedbackDialog() {
        // AppRater is initialised before it is queried; the dialog is built and shown only when
        // shouldShowPrompt returns true.
        AppRater.init(this);
        if (AppRater.shouldShowPrompt(this, 10, 5)) {
            FeedbackDialog.Builder builder = new FeedbackDialog.Builder(getPackageName(), getResources().getString(R.string.app_name))
                    .setEmail("feedback@mail.example");

            FeedbackDialog dialog = builder.build();

            dialog.show(getFragmentManager(), "plain-dialog");
        }
    }

    private void saveImage() {
        // saveToFile reports success as a boolean; only on true is getOutPath read for the success
        // message.
        boolean result = mosaicView.saveToFile();

        String title = getResources().getString(R.string.save);
        if (result) {
            String path = mosaicView.getOutPath();

            String message = getResources().getString(R.string.save_image_succeed, path);
            showMessageDialog(title, message);

            mosaicView.getEffect();
        } else {
            showSaveFailedDialog();
        }
    }

    /**
     * Shown when the picker returns OK but carries no data URI.
     */
    private void showInvalidFileDialog() {
        String title = getString(R.string.ops);
        String message = getString(R.string.error_invalid_file);

        new AlertDialog.Builder(MainActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showSaveFailedDialog() {
        String title = getResources().getString(R.string.save_image_failed);

        new AlertDialog.Builder(MainActivity.this)
                .setTitle(title)
                .setMessage(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showMessageDialog(String title, String message) {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Selects at most one button, the one whose effect equals mode; the other two are deselected.
     */
    private void updateEffectButtons(MosaicView.Effect mode) {
        mosaicButton.setSelected(mode == MosaicView.Effect.MOSAIC);
        blurButton.setSelected(mode == MosaicView.Effect.BLUR);
        colorButton.setSelected(mode == MosaicView.Effect.COLOR);
    }

    /**
     * Pushes the stored color before the effect, so a COLOR effect picks up a color just chosen in
     * the picker; the color is set for every mode, not only COLOR.
     */
    private void setEffectMode(MosaicView.Effect mode) {
        mosaicView.setEffectColor(Color.parseColor(ColorPrefs.getColor()));
        mosaicView.setEffect(mode);

        effectMode = mode;
        updateEffectButtons(effectMode);
    }

    /**
     * Receives the seek bar progress plus 5, so progress 0 gives level 5 and progress 10 gives
     * level 15; the label shows that same level.
     */
    private void setEffectLevel(int level) {
        mosaicView.setEffectScale(level);
        scaleText.setText(getString(R.string.effect_level, String.valueOf(level)));
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id, so each view wired in onCreate needs a case
            // here; the logo image works as a second load button.
            switch (v.getId()) {
                case R.id.bt_load:
                    openImagePicker();
                    break;
                case R.id.bt_reset:
                    mosaicView.reset();
                    break;
                case R.id.bt_save:
                    saveImage();
                    break;
                case R.id.bt_rotate:
                    mosaicView.rotate(MosaicView.Pivot.DEFAULT, 90f);
                    break;
                case R.id.bt_mosaic:
                    setEffectMode(MosaicView.Effect.MOSAIC);
                    break;
                case R.id.bt_blur:
                    setEffectMode(MosaicView.Effect.BLUR);
                    break;
                case R.id.bt_color:
                    showColorPicker();
                    break;
                case R.id.bt_mode:
                    showModeMenu();
                    // showModeMenu guarantees modePopup is non-null at this point, so it must run
                    // first.
                    modePopup.show(modeButton);
                    break;
                case R.id.btn_settings:
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                    break;

                case R.id.image_logo:
                    openImagePicker();
                    break;
            }
        }
    };

    private ModePopup.Listener modeSelectListener = new ModePopup.Listener() {

        @Override
        public void onItemSelected(int index) {
            // Any index other than 0 or 1 leaves the mode unchanged.
            if (index == 0) {
                mosaicView.setMode(MosaicView.Mode.PATH);
            } else if (index == 1) {
                mosaicView.setMode(MosaicView.Mode.GRID);
            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // An OK result without a data URI shows the invalid-file dialog whatever the request code;
        // a non-OK result is only logged.
        if (resultCode == RESULT_OK) {
            if ((result == null) || (result.getData() == null)) {
                showInvalidFileDialog();
                return;
            }

            if (requestCode == 1000) {
                // The bitmap and path are read here, inside this callback, but loadImage is posted
                // to the view's queue and runs later rather than inside this callback.
                final Bitmap bitmap = ImageUtils.INSTANCE.loadBitmap(this, result.getData());
                final String path = ImageUtils.INSTANCE.getPath(this, result.getData());
                mosaicView.post(new Runnable() {

                    @Override
                    public void run() {
                        mosaicView.loadImage(bitmap, path);
                    }
                });


                if (logoImage != null) {
                    logoImage.setVisibility(View.GONE);
                }
                // Save only becomes usable once an image has been picked.
                saveButton.setEnabled(true);
            }
        } else {
            Log.d("MainActivity", "user cancelled");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Load ads into Banner Ads

        adView = findViewById(R.id.adView);


        mosaicView = findViewById(R.id.iv_content);
        loadButton = findViewById(R.id.bt_load);
        resetButton = findViewById(R.id.bt_reset);
        saveButton = findViewById(R.id.bt_save);
        modeButton = findViewById(R.id.bt_mode);

        mosaicButton = findViewById(R.id.bt_mosaic);
        blurButton = findViewById(R.id.bt_blur);
        colorButton = findViewById(R.id.bt_color);

        rotateButton = findViewById(R.id.bt_rotate);

        settingsButton = findViewById(R.id.btn_settings);

        logoImage = findViewById(R.id.image_logo);
        seekBar = findViewById(R.id.seek_bar);
        scaleText = findViewById(R.id.tv_scale);

        loadButton.setOnClickListener(buttonClickListener);
        resetButton.setOnClickListener(buttonClickListener);
        saveButton.setOnClickListener(buttonClickListener);
        modeButton.setOnClickListener(buttonClickListener);
        rotateButton.setOnClickListener(buttonClickListener);
        mosaicButton.setOnClickListener(buttonClickListener);
        blurButton.setOnClickListener(buttonClickListener);
        colorButton.setOnClickListener(buttonClickListener);
        logoImage.setOnClickListener(buttonClickListener);
        settingsButton.setOnClickListener(buttonClickListener);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Progress starts at 0 while effect levels start at 5; onCreate subtracts the same 5
            // when restoring progress.
            int offset = 5;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setEffectLevel(progress + offset);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-applies the current effect once the drag ends, after the scale changes sent
                // during the drag.
                mosaicView.setEffect(effectMode);
            }
        });

        effectMode = MosaicView.Effect.MOSAIC;
        mosaicView.setEffect(effectMode);

        updateEffectButtons(effectMode);

        // Round trip with the offset: a view scale of 20 sets progress 15, which the listener maps
        // back to level 20.
        int scale = mosaicView.getEffectScale();
        scaleText.setText(getString(R.string.effect_level, String.valueOf(scale)));
        seekBar.setProgress(scale - 5);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        showFeedbackDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 2000 matches openImagePicker. An empty grantResults (request interrupted) counts as a
        // denial.
        if (requestCode == 2000){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            }else{
                // On denial no picker opens; the indefinite snackbar stays until its OK action is
                // tapped, and that action does nothing beyond dismissing it.
                Snackbar.make(mosaicView, "Photos permission request was denied.",Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
            }
        }
    }
}
