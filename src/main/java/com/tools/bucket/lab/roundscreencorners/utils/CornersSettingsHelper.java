/*
 * Binds a settings screen's option rows to one RoundableInfo model and writes each user change to
 * DatabaseRepository. The constructor finds each row, sets its icon and label, and installs
 * listeners. updateModel loads the record keyed by the identifier's hash and copies its values
 * into the switches, seek bars and color swatch, or shows defaults if no record comes back. Each
 * listener updates the shared roundableInfo field and calls saveInstalledAppInfo, which notifies
 * the fragment listener after a successful write. Call updateModel before any edit, because saving
 * and visibility both read the model's identifier.
 */
package com.tools.bucket.lab.roundscreencorners.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;
import com.tools.bucket.lab.roundscreencorners.models.SettingsFragment;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

/**
 * One instance serves a single inflated settings view, and updateModel can be called again to
 * switch that view to another entry.
 */
public class CornersSettingsHelper {
    /**
     * Kept so that DatabaseRepository.getInstance can be given a Context in both loading and
     * saving.
     */
    private View rootOptionsView;
    private Context context;
    /**
     * Starts as a blank model and is replaced in updateModel by the loaded record or a fresh
     * default. The listeners read this field at event time rather than capturing an object, so
     * they always edit whichever model is current.
     */
    private RoundableInfo roundableInfo = new RoundableInfo();

    //Fragment interaction listener
    private SettingsFragment.OnFragmentInteractionListener listener;

    //Category Mode Options Category
    private View modeCategory;
    /**
     * Kept as fields, unlike the other categories' labels, because updateModel hides or shows them
     * along with the mode row.
     */
    private TextView titleModeCategory;
    private TextView descriptionModeCategory;

    //Status Options Category
    private View statusCategory;

    //Corners Options Category
    private View cornersCategory;

    //Color Options Category
    private View colorCategory;

    //Mode Option
    private View modeOption;
    /**
     * Drives isCustom, which together with the status switch decides what manageSettingsVisibility
     * shows.
     */
    private SwitchCompat modeOptionSwitch;

    //Status Option
    private View statusOption;
    /**
     * Drives areCornersEnabled, which shows or hides the corner and color groups.
     */
    private SwitchCompat statusOptionSwitch;

    //Color Option
    private View colorOption;
    /**
     * The swatch drawn inside the color button. It is recolored on load and whenever a color is
     * picked, so it shows the model's current color.
     */
    private GradientDrawable colorOptionButtonDrawable;

    //Top left option
    private View topLeftEnabledOption;
    private SwitchCompat topLeftEnableOptionSwitch;

    /**
     * The radius row container is kept so its visibility can be toggled. Its title and seek bar
     * are stored separately so the title text can follow the bar's value.
     */
    private View topLeftRadiusOption;
    private TextView topLeftRadiusOptionTitle;
    private SeekBar topLeftRadiusOptionSeekBar;

    //Top right option
    private View topRightEnabledOption;
    private SwitchCompat topRightEnableOptionSwitch;

    private View topRightRadiusOption;
    private TextView topRightRadiusOptionTitle;
    private SeekBar topRightRadiusOptionSeekBar;

    //Bottom left option
    private View bottomLeftEnabledOption;
    private SwitchCompat bottomLeftEnableOptionSwitch;

    private View bottomLeftRadiusOption;
    private TextView bottomLeftRadiusOptionTitle;
    private SeekBar bottomLeftRadiusOptionSeekBar;

    //Bottom right option
    private View bottomRightEnabledOption;
    private SwitchCompat bottomRightEnableOptionSwitch;

    private View bottomRightRadiusOption;
    private TextView bottomRightRadiusOptionTitle;
    private SeekBar bottomRightRadiusOptionSeekBar;

    /**
     * Precondition: viewSettingsRoot must contain every row id used below. The lookups are not
     * null-checked, so a missing row fails on its first use here.
     */
    public CornersSettingsHelper(View viewSettingsRoot, SettingsFragment.OnFragmentInteractionListener listener) {
        this.rootOptionsView = viewSettingsRoot;
        // The context comes from the root view and is later used to build the radius labels inside
        // listeners.
        this.context = this.rootOptionsView.getContext();
        this.listener = listener;

        //region Initialize Modes Options Category
        this.modeCategory = viewSettingsRoot.findViewById(R.id.category_mode_root);
        // Each category row reuses the same child ids, so the title and description are looked up
        // inside that category's view and not from the root.
        this.titleModeCategory = modeCategory.findViewById(R.id.options_category_title);
        this.titleModeCategory.setText(this.context.getString(R.string.settings_category_mode_title));
        this.descriptionModeCategory = modeCategory.findViewById(R.id.options_category_description);
        this.descriptionModeCategory.setText(this.context.getString(R.string.settings_category_mode_description));
        //endregion

        //region Initialize Status Options Category
        this.statusCategory = viewSettingsRoot.findViewById(R.id.category_status_root);
        // These two locals are reused for the status, corners and color categories. Only the mode
        // category's labels need to outlive the constructor.
        TextView titleCategory = statusCategory.findViewById(R.id.options_category_title);
        titleCategory.setText(this.context.getString(R.string.settings_category_status_title));
        TextView descriptionCategory = statusCategory.findViewById(R.id.options_category_description);
        descriptionCategory.setText(this.context.getString(R.string.settings_category_status_description));
        //endregion

        //region Initialize Corners Options Category
        this.cornersCategory = viewSettingsRoot.findViewById(R.id.category_corners_root);
        titleCategory = cornersCategory.findViewById(R.id.options_category_title);
        titleCategory.setText(this.context.getString(R.string.settings_category_corners_title));
        descriptionCategory = cornersCategory.findViewById(R.id.options_category_description);
        descriptionCategory.setText(this.context.getString(R.string.settings_category_corners_description));
        //endregion

        //region Initialize Color Options Category
        this.colorCategory = viewSettingsRoot.findViewById(R.id.category_color);
        titleCategory = colorCategory.findViewById(R.id.options_category_title);
        titleCategory.setText(this.context.getString(R.string.settings_category_color_title));
        descriptionCategory = colorCategory.findViewById(R.id.options_category_description);
        descriptionCategory.setText(this.context.getString(R.string.settings_category_color_description));
        //endregion

        //region Initialize Mode Option
        this.modeOption = viewSettingsRoot.findViewById(R.id.option_mode);
        // Option rows share the ids boolean_option_icon, boolean_option_title and
        // boolean_option_switch, so each lookup is scoped to its own row view.
        ImageView modeOptionIcon = modeOption.findViewById(R.id.boolean_option_icon);
        modeOptionIcon.setImageResource(R.drawable.adjust);
        TextView modeOptionTitle = modeOption.findViewById(R.id.boolean_option_title);
        modeOptionTitle.setText(this.context.getText(R.string.setting_mode));
        this.modeOptionSwitch = modeOption.findViewById(R.id.boolean_option_switch);
        //endregion

        //region Initialize Status Option
        this.statusOption = viewSettingsRoot.findViewById(R.id.option_status);
        ImageView statusOptionIcon = statusOption.findViewById(R.id.boolean_option_icon);
        statusOptionIcon.setImageResource(R.drawable.enabled_setting);
        TextView optionTitle = statusOption.findViewById(R.id.boolean_option_title);
        optionTitle.setText(R.string.setting_status);
        this.statusOptionSwitch = statusOption.findViewById(R.id.boolean_option_switch);
        //endregion

        //region Initialize Color Option
        this.colorOption = viewSettingsRoot.findViewById(R.id.option_color);
        ImageView colorOptionIcon = colorOption.findViewById(R.id.color_option_icon);
        colorOptionIcon.setImageResource(R.drawable.palette);
        TextView colorOptionTitle = colorOption.findViewById(R.id.color_option_title);
        colorOptionTitle.setText(R.string.setting_color);
        //endregion

        //region Initialize Color Option Button
        ImageView colorOptionButton = colorOption.findViewById(R.id.color_option_button);
        // The cast requires the button's image to be a GradientDrawable. Anything else throws
        // ClassCastException when the helper is built.
        this.colorOptionButtonDrawable = (GradientDrawable) colorOptionButton.getDrawable();

        // Built once and reused on every click. It always opens at blue, not at the model's stored
        // color.
        final AlertDialog colorPickerDialog = ColorPickerDialogBuilder
                .with(this.context)
                .setTitle(R.string.color_picker_title)
                .initialColor(Color.BLUE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .setPositiveButton(R.string.color_picker_positive_button, new ColorPickerClickListener() {
                    // On confirm, the color goes into the current model and is saved before the
                    // swatch is repainted. Cancelling the dialog changes nothing.
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        roundableInfo.color = selectedColor;
                        saveInstalledAppInfo();

                        colorOptionButtonDrawable.setColor(selectedColor);
                    }
                })
                .build();


        //endregion

        //region Top Left Enable Option
        this.topLeftEnabledOption = viewSettingsRoot.findViewById(R.id.option_top_left_enabled);
        // The four corner switch rows follow the same pattern: an icon per corner, a title and a
        // switch kept as a field for its listener and for updateModel.
        ImageView topLeftEnableOptionIcon = topLeftEnabledOption.findViewById(R.id.boolean_option_icon);
        topLeftEnableOptionIcon.setImageResource(R.drawable.top_left_corner_setting);
        TextView topLeftEnableOptionTitle = topLeftEnabledOption.findViewById(R.id.boolean_option_title);
        topLeftEnableOptionTitle.setText(R.string.setting_top_left_corner_title);
        this.topLeftEnableOptionSwitch = topLeftEnabledOption.findViewById(R.id.boolean_option_switch);

        //endregion

        //region Top Left Corner
        this.topLeftRadiusOption = viewSettingsRoot.findViewById(R.id.option_top_left_radius);
        // The four radius rows share one icon and start with the plain radius label. The value is
        // added once a model is loaded or the bar is moved.
        ImageView topLeftRadiusOptionIcon = topLeftRadiusOption.findViewById(R.id.radius_option_icon);
        topLeftRadiusOptionIcon.setImageResource(R.drawable.radius_setting);
        this.topLeftRadiusOptionTitle = topLeftRadiusOption.findViewById(R.id.radius_option_title);
        this.topLeftRadiusOptionTitle.setText(R.string.setting_radius);
        this.topLeftRadiusOptionSeekBar = topLeftRadiusOption.findViewById(R.id.radius_option_seekbar);
        //endregion

        //region Top Right Enable Option
        this.topRightEnabledOption = viewSettingsRoot.findViewById(R.id.option_top_right_enabled);
        ImageView topRightEnableOptionIcon = topRightEnabledOption.findViewById(R.id.boolean_option_icon);
        topRightEnableOptionIcon.setImageResource(R.drawable.top_right_corner_setting);
        TextView topRightEnableOptionTitle = topRightEnabledOption.findViewById(R.id.boolean_option_title);
        topRightEnableOptionTitle.setText(R.string.setting_top_right_corner_title);
        this.topRightEnableOptionSwitch = topRightEnabledOption.findViewById(R.id.boolean_option_switch);

        //endregion

        //region Top Right Corner
        this.topRightRadiusOption = viewSettingsRoot.findViewById(R.id.option_top_right_radius);
        ImageView topRightRadiusOptionIcon = topRightRadiusOption.findViewById(R.id.radius_option_icon);
        topRightRadiusOptionIcon.setImageResource(R.drawable.radius_setting);
        this.topRightRadiusOptionTitle = topRightRadiusOption.findViewById(R.id.radius_option_title);
        this.topRightRadiusOptionTitle.setText(R.string.setting_radius);
        this.topRightRadiusOptionSeekBar = topRightRadiusOption.findViewById(R.id.radius_option_seekbar);
        //endregion

        //region Bottom Left Enable Option
        this.bottomLeftEnabledOption = viewSettingsRoot.findViewById(R.id.option_bottom_left_enabled);
        ImageView bottomLeftEnableOptionIcon = bottomLeftEnabledOption.findViewById(R.id.boolean_option_icon);
        bottomLeftEnableOptionIcon.setImageResource(R.drawable.bottom_left_corner_setting);
        TextView bottomLeftEnableOptionTitle = bottomLeftEnabledOption.findViewById(R.id.boolean_option_title);
        bottomLeftEnableOptionTitle.setText(R.string.setting_bottom_left_corner_title);
        this.bottomLeftEnableOptionSwitch = bottomLeftEnabledOption.findViewById(R.id.boolean_option_switch);

        //endregion

        //region Bottom Left Corner
        this.bottomLeftRadiusOption = viewSettingsRoot.findViewById(R.id.option_bottom_left_radius);
        ImageView bottomLeftRadiusOptionIcon = bottomLeftRadiusOption.findViewById(R.id.radius_option_icon);
        bottomLeftRadiusOptionIcon.setImageResource(R.drawable.radius_setting);
        this.bottomLeftRadiusOptionTitle = bottomLeftRadiusOption.findViewById(R.id.radius_option_title);
        this.bottomLeftRadiusOptionTitle.setText(R.string.setting_radius);
        this.bottomLeftRadiusOptionSeekBar = bottomLeftRadiusOption.findViewById(R.id.radius_option_seekbar);
        //endregion

        //region Bottom Right Enable Option
        this.bottomRightEnabledOption = viewSettingsRoot.findViewById(R.id.option_bottom_right_enabled);
        ImageView bottomRightEnableOptionIcon = bottomRightEnabledOption.findViewById(R.id.boolean_option_icon);
        bottomRightEnableOptionIcon.setImageResource(R.drawable.bottom_right_corner_setting);
        TextView bottomRightEnableOptionTitle = bottomRightEnabledOption.findViewById(R.id.boolean_option_title);
        bottomRightEnableOptionTitle.setText(R.string.setting_bottom_right_corner_title);
        this.bottomRightEnableOptionSwitch = bottomRightEnabledOption.findViewById(R.id.boolean_option_switch);

        //endregion

        //region Bottom Right Corner
        this.bottomRightRadiusOption = viewSettingsRoot.findViewById(R.id.option_bottom_right_radius);
        ImageView bottomRightRadiusOptionIcon = bottomRightRadiusOption.findViewById(R.id.radius_option_icon);
        bottomRightRadiusOptionIcon.setImageResource(R.drawable.radius_setting);
        this.bottomRightRadiusOptionTitle = bottomRightRadiusOption.findViewById(R.id.radius_option_title);
        this.bottomRightRadiusOptionTitle.setText(R.string.setting_radius);
        this.bottomRightRadiusOptionSeekBar = bottomRightRadiusOption.findViewById(R.id.radius_option_seekbar);
        //endregion

        //region Mode Option Listener
        modeOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The equality guard matters because setChecked in updateModel fires this listener
                // too. The model is replaced before those calls, so the values match and no extra
                // save or visibility pass runs.
                if(roundableInfo.isCustom != isChecked) {
                    roundableInfo.isCustom = isChecked;
                    saveInstalledAppInfo();

                    manageSettingsVisibility(roundableInfo.isCustom, roundableInfo.areCornersEnabled);
                }
            }
        });
        //endregion

        //region Status Option Listener
        statusOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard as the mode switch. A real change saves and then shows or hides the
                // corner and color groups.
                if(roundableInfo.areCornersEnabled != isChecked) {
                    roundableInfo.areCornersEnabled = isChecked;
                    saveInstalledAppInfo();

                    manageSettingsVisibility(roundableInfo.isCustom, roundableInfo.areCornersEnabled);
                }
            }
        });
        //endregion

        //region Color Option Button Listener
        colorOptionButton.setOnClickListener(new View.OnClickListener() {
            // Only opens the prebuilt dialog. Storing the color happens in its positive-button
            // callback.
            @Override
            public void onClick(View v) {
                colorPickerDialog.show();
            }
        });
        //endregion

        //region Top Left Enabled Option Listener
        topLeftEnableOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Corner switches only save, because enabling one corner does not change which rows
            // are visible.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(roundableInfo.topLeftCornerEnabled != isChecked) {
                    roundableInfo.topLeftCornerEnabled = isChecked;
                    saveInstalledAppInfo();
                }
            }
        });
        //endregion

        //region Top Left Corner Listener
        this.topLeftRadiusOptionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // A save is issued for every progress step the user drags through, because nothing
            // waits for onStopTrackingTouch.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out setProgress calls made by updateModel, so loading a record
                // neither saves nor edits the label here. The inequality check skips repeat
                // reports of the same value.
                if(fromUser && roundableInfo.topLeftCornerRadius != progress) {
                    roundableInfo.topLeftCornerRadius = progress;

                    // The label is the radius string, then ": ", then the number. For example,
                    // progress 24 shows the radius label followed by ": 24".
                    String titleString = context.getString(R.string.setting_radius) + ": " + String.valueOf(progress);
                    topLeftRadiusOptionTitle.setText(titleString);
                    saveInstalledAppInfo();
                }
            }

            // Left empty on purpose, because all the work is done in onProgressChanged. The same
            // holds for the other three seek bars.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //endregion

        //region Top Right Enabled Option Listener
        this.topRightEnableOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the top-left switch: save only when the value differs from the model.
                if(roundableInfo.topRightCornerEnabled != isChecked) {
                    roundableInfo.topRightCornerEnabled = isChecked;
                    saveInstalledAppInfo();
                }
            }
        });
        //endregion

        //region Top Right Corner Listener
        this.topRightRadiusOptionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same rule as the top-left bar: only user-driven, changed values update the
                // model, label and store.
                if(fromUser && roundableInfo.topRightCornerRadius != progress) {
                    roundableInfo.topRightCornerRadius = progress;

                    String titleString = context.getString(R.string.setting_radius) + ": " + String.valueOf(progress);
                    topRightRadiusOptionTitle.setText(titleString);
                    saveInstalledAppInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //endregion

        //region Bottom Left Enabled Option Listener
        this.bottomLeftEnableOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the other corner switches for the bottom-left corner.
                if(roundableInfo.bottomLeftCornerEnabled != isChecked) {
                    roundableInfo.bottomLeftCornerEnabled = isChecked;
                    saveInstalledAppInfo();
                }
            }
        });
        //endregion

        //region Bottom Left Corner Listener
        this.bottomLeftRadiusOptionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same user-only, changed-value rule for the bottom-left radius.
                if(fromUser && roundableInfo.bottomLeftCornerRadius != progress) {
                    roundableInfo.bottomLeftCornerRadius = progress;

                    String titleString = context.getString(R.string.setting_radius) + ": " + String.valueOf(progress);
                    bottomLeftRadiusOptionTitle.setText(titleString);
                    saveInstalledAppInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //endregion

        //region Bottom Right Enabled Option Listener
        this.bottomRightEnableOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the other corner switches for the bottom-right corner.
                if(roundableInfo.bottomRightCornerEnabled != isChecked) {
                    roundableInfo.bottomRightCornerEnabled = isChecked;
                    saveInstalledAppInfo();
                }
            }
        });
        //endregion

        //region Bottom Right Corner Listener
        this.bottomRightRadiusOptionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same user-only, changed-value rule for the bottom-right radius.
                if(fromUser && roundableInfo.bottomRightCornerRadius != progress) {
                    roundableInfo.bottomRightCornerRadius = progress;

                    String titleString = context.getString(R.string.setting_radius) + ": " + String.valueOf(progress);
                    bottomRightRadiusOptionTitle.setText(titleString);
                    saveInstalledAppInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //endregion
    }

    /**
     * Switches the helper to the entry named by roundableIdentifier. It sets the mode row's
     * visibility right away, then loads asynchronously and fills every control from the result.
     */
    public void updateModel(final String roundableIdentifier) {
        // The identifier is written onto the current object first. Any save fired before the load
        // completes then goes to the new entry's record.
        this.roundableInfo.identifier = roundableIdentifier;
        // String.hashCode widened to long. This matches the _id set in saveInstalledAppInfo, so
        // loading and saving address the same record. For example, identifier "a" gives id 97.
        final long id = roundableIdentifier.hashCode();

        // GENERAL_IDENTIFIER marks the entry with no package name, which has no mode switch.
        if(roundableIdentifier.equals(RoundableInfo.GENERAL_IDENTIFIER)) {
            this.modeCategory.setVisibility(View.GONE);
            this.titleModeCategory.setVisibility(View.GONE);
            this.descriptionModeCategory.setVisibility(View.GONE);
            this.modeOption.setVisibility(View.GONE);
        }
        else {
            // Any identifier other than GENERAL_IDENTIFIER gets the mode row back, which matters
            // when one helper is reused across entries.
            this.modeCategory.setVisibility(View.VISIBLE);
            this.titleModeCategory.setVisibility(View.VISIBLE);
            this.descriptionModeCategory.setVisibility(View.VISIBLE);
            this.modeOption.setVisibility(View.VISIBLE);
        }

        // firstOrError takes the first emitted record. If the source completes without one, it
        // signals an error, which routes to the default-values branch below.
        DatabaseRepository.getInstance(this.rootOptionsView.getContext())
                .get(RoundableInfo.class, id).firstOrError()
                .subscribe(new SingleObserver<RoundableInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Order matters here: the model is swapped first, then the controls are set.
                    // The switch guards and the fromUser check then see no user change, so filling
                    // the screen writes nothing back.
                    @Override
                    public void onSuccess(RoundableInfo storedInfo) {
                        roundableInfo = storedInfo;

                        //region Mode Option
                        modeOptionSwitch.setChecked(roundableInfo.isCustom);
                        //endregion

                        //region Status Option
                        statusOptionSwitch.setChecked(roundableInfo.areCornersEnabled);
                        //endregion

                        //region Color Option
                        colorOptionButtonDrawable.setColor(roundableInfo.color);
                        //endregion

                        //region Top Left Option
                        topLeftEnableOptionSwitch.setChecked(roundableInfo.topLeftCornerEnabled);
                        // setProgress reports fromUser as false, so the seek bar listener skips
                        // the label. The label is therefore set explicitly on the next lines.
                        topLeftRadiusOptionSeekBar.setProgress(roundableInfo.topLeftCornerRadius);
                        String titleString = context.getString(R.string.setting_radius) + ": " + String.valueOf(roundableInfo.topLeftCornerRadius);
                        topLeftRadiusOptionTitle.setText(titleString);
                        //endregion

                        //region Top Right Option
                        topRightEnableOptionSwitch.setChecked(roundableInfo.topRightCornerEnabled);
                        // Repeats the top-left steps for the top-right corner.
                        topRightRadiusOptionSeekBar.setProgress(roundableInfo.topRightCornerRadius);
                        titleString = context.getString(R.string.setting_radius) + ": " + String.valueOf(roundableInfo.topRightCornerRadius);
                        topRightRadiusOptionTitle.setText(titleString);
                        //endregion

                        //region Bottom Left Option
                        bottomLeftEnableOptionSwitch.setChecked(roundableInfo.bottomLeftCornerEnabled);
                        // Repeats the top-left steps for the bottom-left corner.
                        bottomLeftRadiusOptionSeekBar.setProgress(roundableInfo.bottomLeftCornerRadius);
                        titleString = context.getString(R.string.setting_radius) + ": " + String.valueOf(roundableInfo.bottomLeftCornerRadius);
                        bottomLeftRadiusOptionTitle.setText(titleString);
                        //endregion

                        //region Bottom Right Option
                        bottomRightEnableOptionSwitch.setChecked(roundableInfo.bottomRightCornerEnabled);
                        // Repeats the top-left steps for the bottom-right corner.
                        bottomRightRadiusOptionSeekBar.setProgress(roundableInfo.bottomRightCornerRadius);
                        titleString = context.getString(R.string.setting_radius) + ": " + String.valueOf(roundableInfo.bottomRightCornerRadius);
                        bottomRightRadiusOptionTitle.setText(titleString);
                        //endregion

                        manageSettingsVisibility(roundableInfo.isCustom, roundableInfo.areCornersEnabled);
                    }

                    // A fresh model with the new identifier replaces the old one first, so the
                    // defaults shown below are the values that the next save stores, and the
                    // setChecked calls find no difference and save nothing.
                    @Override
                    public void onError(Throwable e) {
                        // The old model is dropped rather than edited, so no values carry over
                        // from the previously shown entry.
                        roundableInfo = new RoundableInfo();
                        roundableInfo.identifier = roundableIdentifier;

                        //region Mode Option
                        modeOptionSwitch.setChecked(false);
                        //endregion

                        //region Status Option
                        statusOptionSwitch.setChecked(true);
                        //endregion

                        //region Color Option
                        colorOptionButtonDrawable.setColor(Color.BLACK);
                        //endregion

                        //region Top Left Option
                        String titleString = context.getString(R.string.setting_radius) + ": " + RoundableInfo.DEFAULT_CORNER_RADIUS;
                        // One label string serves all four radius rows, since every corner starts
                        // at DEFAULT_CORNER_RADIUS.
                        topLeftEnableOptionSwitch.setChecked(true);
                        topLeftRadiusOptionSeekBar.setProgress(RoundableInfo.DEFAULT_CORNER_RADIUS);

                        topLeftRadiusOptionTitle.setText(titleString);
                        //endregion

                        //region Top Right Option
                        topRightEnableOptionSwitch.setChecked(true);
                        topRightRadiusOptionSeekBar.setProgress(RoundableInfo.DEFAULT_CORNER_RADIUS);
                        topRightRadiusOptionTitle.setText(titleString);
                        //endregion

                        //region Bottom Left Option
                        bottomLeftEnableOptionSwitch.setChecked(true);
                        bottomLeftRadiusOptionSeekBar.setProgress(RoundableInfo.DEFAULT_CORNER_RADIUS);
                        bottomLeftRadiusOptionTitle.setText(titleString);
                        //endregion

                        //region Bottom Right Option
                        bottomRightEnableOptionSwitch.setChecked(true);
                        bottomRightRadiusOptionSeekBar.setProgress(RoundableInfo.DEFAULT_CORNER_RADIUS);
                        bottomRightRadiusOptionTitle.setText(titleString);
                        //endregion

                        manageSettingsVisibility(false, true);
                    }
                });
    }

    /**
     * The arguments are passed in, but the identifier is read from the current model. For a
     * non-general entry in non-custom mode, every status, corner and color row is hidden even if
     * corners are enabled.
     */
    private void manageSettingsVisibility(boolean isCustom, boolean areCornersEnabled) {
        // The general entry always shows the status group. Other entries show it only in custom
        // mode.
        if(roundableInfo.identifier.equals(RoundableInfo.GENERAL_IDENTIFIER) || isCustom) {
            this.statusCategory.setVisibility(View.VISIBLE);
            this.statusOption.setVisibility((View.VISIBLE));

            // Color and all eight corner rows follow the status switch together. There is no
            // per-corner hiding.
            if(areCornersEnabled) {
                this.cornersCategory.setVisibility(View.VISIBLE);
                this.colorCategory.setVisibility(View.VISIBLE);
                this.colorOption.setVisibility(View.VISIBLE);
                this.topLeftEnabledOption.setVisibility(View.VISIBLE);
                this.topLeftRadiusOption.setVisibility(View.VISIBLE);
                this.topRightEnabledOption.setVisibility(View.VISIBLE);
                this.topRightRadiusOption.setVisibility(View.VISIBLE);
                this.bottomLeftEnabledOption.setVisibility(View.VISIBLE);
                this.bottomLeftRadiusOption.setVisibility(View.VISIBLE);
                this.bottomRightEnabledOption.setVisibility(View.VISIBLE);
                this.bottomRightRadiusOption.setVisibility(View.VISIBLE);
            }
            else {
                this.cornersCategory.setVisibility(View.GONE);
                this.colorCategory.setVisibility(View.GONE);
                this.colorOption.setVisibility(View.GONE);
                this.topLeftEnabledOption.setVisibility(View.GONE);
                this.topLeftRadiusOption.setVisibility(View.GONE);
                this.topRightEnabledOption.setVisibility(View.GONE);
                this.topRightRadiusOption.setVisibility(View.GONE);
                this.bottomLeftEnabledOption.setVisibility(View.GONE);
                this.bottomLeftRadiusOption.setVisibility(View.GONE);
                this.bottomRightEnabledOption.setVisibility(View.GONE);
                this.bottomRightRadiusOption.setVisibility(View.GONE);
            }
        }
        else {
            // Covers a non-custom, non-general entry, which exposes only the mode switch shown by
            // updateModel.
            this.statusCategory.setVisibility(View.GONE);
            this.statusOption.setVisibility((View.GONE));
            this.cornersCategory.setVisibility(View.GONE);
            this.colorCategory.setVisibility(View.GONE);
            this.colorOption.setVisibility(View.GONE);
            this.topLeftEnabledOption.setVisibility(View.GONE);
            this.topLeftRadiusOption.setVisibility(View.GONE);
            this.topRightEnabledOption.setVisibility(View.GONE);
            this.topRightRadiusOption.setVisibility(View.GONE);
            this.bottomLeftEnabledOption.setVisibility(View.GONE);
            this.bottomLeftRadiusOption.setVisibility(View.GONE);
            this.bottomRightEnabledOption.setVisibility(View.GONE);
            this.bottomRightRadiusOption.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the whole current model on each change. On a successful write, the fragment listener
     * is told that settings changed.
     */
    private void saveInstalledAppInfo() {
        // Recomputed on every save, so a freshly created model gets the same key that updateModel
        // used for its lookup.
        this.roundableInfo._id = (long) this.roundableInfo.identifier.hashCode();
        DatabaseRepository.getInstance(this.rootOptionsView.getContext())
                .put(this.roundableInfo)
                .subscribe(new SingleObserver<RoundableInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(RoundableInfo savedInfo) {
                        // Called only after the write succeeds. A failed put does not notify the
                        // fragment.
                        listener.onModifiedRoundableSettings();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Returns the model object currently in use. updateModel replaces it, so a reference taken
     * earlier does not follow later loads.
     */
    public RoundableInfo getRoundableInfo() {
        return this.roundableInfo;
    }
}
