/*
 * Shows one installed app as a list row: icon, name, a corners switch and a status line saying
 * whether the app has its own setting or uses the default. Tapping the row passes the app's
 * identifier to the listener. Tapping the switch marks the record custom and saves it to the
 * database. Once the save succeeds, it notifies the listener and redraws from the stored record.
 * update() must run before any click, because both click handlers read the roundableInfo field it
 * sets.
 */
package com.tools.bucket.lab.roundscreencorners.view_holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.fragments.IndividualSettingsFragment;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

public class InstalledAppViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconImageView;
    private TextView nameTextView;
    private SwitchCompat applySwitchView;
    private TextView statusTextView;
    private Context context;
    private RoundableInfo roundableInfo;
    private IndividualSettingsFragment.OnFragmentInteractionListener listener;

    public InstalledAppViewHolder(View itemView, IndividualSettingsFragment.OnFragmentInteractionListener listener) {
        super(itemView);
        this.listener = listener;
        this.context = itemView.getContext();

        iconImageView = itemView.findViewById(R.id.image_view_app_icon);
        nameTextView = itemView.findViewById(R.id.text_view_app_name);
        applySwitchView = itemView.findViewById(R.id.switch_apply);
        statusTextView = itemView.findViewById(R.id.text_view_status);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the identifier of whichever record update() bound last, so a recycled
                // row reports its current app.
                listener.onSelectedApp(roundableInfo.identifier);
            }
        });

        applySwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any switch tap turns the record custom, even if the new value equals the
                // default, so the status will then read custom.
                if (!roundableInfo.isCustom) {
                    roundableInfo.isCustom = true;
                }

                roundableInfo.areCornersEnabled = applySwitchView.isChecked();
                // The same identifier always gives the same _id, so saving an app again targets
                // the same key.
                roundableInfo._id = (long) roundableInfo.identifier.hashCode();
                DatabaseRepository.getInstance(context)
                        .put(roundableInfo)
                        .subscribe(new SingleObserver<RoundableInfo>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(RoundableInfo roundableInfo) {
                                listener.onModifiedRoundableStatus();
                                update(roundableInfo);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            }
        });

    }

    public void update(RoundableInfo roundableInfo) {

        this.roundableInfo = roundableInfo;

        iconImageView.setImageDrawable(roundableInfo.iconDrawable);
        nameTextView.setText(roundableInfo.name);
        applySwitchView.setChecked(roundableInfo.areCornersEnabled);
        // The status reads the label, a space, then either the custom or the default text.
        String status = context.getString(R.string.installed_app_option_status_label) + " ";
        if (roundableInfo.isCustom) {
            status += context.getString(R.string.installed_app_option_status_custom);
        } else {
            status += context.getString(R.string.installed_app_option_status_default);
        }
        statusTextView.setText(status);
        // This _id comes from the object's hashCode, not the identifier's. The click handler
        // recomputes it from the identifier before saving, so the value set here is not the one
        // that gets stored.
        this.roundableInfo._id = (long) roundableInfo.hashCode();

    }
}
