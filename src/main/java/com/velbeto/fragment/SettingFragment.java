/*
 * Builds a settings screen with three radio buttons whose chosen label is saved to
 * SharedPreferences and a notification switch backed by MainApplication. It also has rows that
 * open rating, more-apps and share intents or the about and privacy screens. onCreateView restores
 * the saved radio choice and the switch state before attaching their listeners, so restoring
 * writes nothing back. The radio buttons are kept mutually exclusive by their own listeners, each
 * of which unchecks the other two. The about and privacy screens are pushed over this one through
 * showFragment with a back stack entry.
 */
package com.velbeto.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.velbeto.details.MainActivity2;
import com.velbeto.details.MainApplication;
import com.raldazo.app.albboxl00kale36.R;

import io.a.placeholders.Placeholders;

public class SettingFragment extends Fragment {


    RadioButton choice1Radio, choice2Radio, choice3Radio;
    RelativeLayout switchLayout;
    Switch notificationSwitch;
    LinearLayout aboutLayout, privacyLayout, rateAppLayout, shareAppLayout, moreAppLayout;
    ProgressDialog progressDialog;
    /**
     * Shared application instance that stores the notification setting read and written below.
     */
    MainApplication settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        progressDialog = new ProgressDialog(getActivity());

        settings = MainApplication.getInstance();

        rateAppLayout = (LinearLayout) view.findViewById(R.id.lytRateApp);

        moreAppLayout = (LinearLayout) view.findViewById(R.id.lytMoreApp);

        shareAppLayout = (LinearLayout) view.findViewById(R.id.lytShareApp);

        privacyLayout = (LinearLayout) view.findViewById(R.id.lytPrivacy);

        aboutLayout = (LinearLayout) view.findViewById(R.id.lytAbout);

        switchLayout = (RelativeLayout) view.findViewById(R.id.switch_layout);

        choice1Radio = (RadioButton) view.findViewById(R.id.radioButton1);
        choice2Radio = (RadioButton) view.findViewById(R.id.radioButton2);
        choice3Radio = (RadioButton) view.findViewById(R.id.radioButton3);

        // Restoring before the listeners are attached keeps the initial setChecked calls from
        // saving the choice again or showing a toast.
        restoreRadioState();
        setupRadioListeners();



        notificationSwitch = (Switch) view.findViewById(R.id.switch_notification);

        // The initial state is the setting that setNotificationsEnabled() writes, read back through
        // isNotificationsEnabled().
        notificationSwitch.setChecked(settings.isNotificationsEnabled());

        // Tapping anywhere on the row flips the switch; that setChecked fires the change listener
        // below, which saves the new value.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (notificationSwitch.isChecked()) {
                    notificationSwitch.setChecked(false);

                } else {
                    notificationSwitch.setChecked(true);

                }
            }
        });

        // Attached after the initial setChecked, so only changes made by the user or the row tap
        // reach setNotificationsEnabled.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.setNotificationsEnabled(isChecked);

            }
        });

        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp();
            }
        });

        moreAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the URI from the play_more_apps string resource with an action taken from
                // a decoded constant.
                Intent intent = new Intent(Placeholders.decode(325),
                        Uri.parse(getString(R.string.play_more_apps)));
                startActivity(intent);
            }
        });

        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.about);
                // A new fragment is created on each tap and added over this screen by
                // showFragment.
                AboutFragment fragment = new AboutFragment();
                showFragment(fragment, title);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.privacy_policy);
                // Like the about row, builds a fresh fragment and uses the localized title as its
                // tag and back-stack name.
                PrivacyFragment fragment = new PrivacyFragment();
                showFragment(fragment, title);


            }
        });


        return view;

    }

    /**
     * Sets up the three radio listeners; each one saves its choice and clears the other two.
     */
    private void setupRadioListeners() {
        choice1Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts; the setChecked(false) calls on the other two
                // fire their listeners with false, which do nothing.
                if (isChecked) {
                    choice2Radio.setChecked(false);
                    choice3Radio.setChecked(false);

                    // Stores the button's visible text rather than an index, so the saved value
                    // follows the label text.
                    SharedPreferences preferences = getActivity().getSharedPreferences(Placeholders.decode(326), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(Placeholders.decode(327), choice1Radio.getText().toString());
                    editor.apply();
                    // Confirms the save with a short toast on every user selection.
                    Toast.makeText(getActivity(), Placeholders.decode(328), Toast.LENGTH_SHORT).show();

                }


            }
        });

        choice2Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    choice1Radio.setChecked(false);
                    choice3Radio.setChecked(false);

                    SharedPreferences preferences = getActivity().getSharedPreferences(Placeholders.decode(329), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(Placeholders.decode(330), choice2Radio.getText().toString());
                    editor.apply();
                    Toast.makeText(getActivity(), Placeholders.decode(331), Toast.LENGTH_SHORT).show();

                }


            }
        });

        choice3Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    choice1Radio.setChecked(false);
                    choice2Radio.setChecked(false);

                    SharedPreferences preferences = getActivity().getSharedPreferences(Placeholders.decode(322), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(Placeholders.decode(323), choice3Radio.getText().toString());
                    editor.apply();
                    Toast.makeText(getActivity(), Placeholders.decode(324), Toast.LENGTH_SHORT).show();

                }


            }
        });
    }

    /**
     * Hides this fragment instead of removing it and adds the new one to R.id.Container, so Back
     * pops the entry and shows this screen again. The title serves as tag, back-stack name and
     * action bar title. The cast requires the host activity to be MainActivity2, or it throws
     * ClassCastException.
     */
    private void showFragment(Fragment fragment, String title) {
        assert getFragmentManager() != null;
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.hide(this);
        fragmentTransaction.add(R.id.Container, fragment, title);
        fragmentTransaction.addToBackStack(title);
        fragmentTransaction.commit();
        ((MainActivity2) requireActivity()).setActionBarTitle(title);
    }

    /**
     * Checks up to three stored values in turn, each read with its own key and default; the first
     * match picks the button, and if none matches, the first button is checked. Example: if only
     * the third comparison matches, buttons one and two are cleared, three is checked, and the
     * early return skips the final uncheck.
     */
    private void restoreRadioState() {
        SharedPreferences preferences = getActivity().getSharedPreferences(Placeholders.decode(332), Context.MODE_PRIVATE);
        String state = preferences.getString(Placeholders.decode(333), Placeholders.decode(334));
        if (state.equals(Placeholders.decode(335))) {
            choice1Radio.setChecked(true);
            choice2Radio.setChecked(false);


        } else {
            //check for 2nd state
            state = preferences.getString(Placeholders.decode(336), Placeholders.decode(337));
            if (state.equals(Placeholders.decode(338))) {
                choice1Radio.setChecked(false);
                choice2Radio.setChecked(true);
            } else {
                //check for 3rd state
                state = preferences.getString(Placeholders.decode(339), Placeholders.decode(340));
                if (state.equals(Placeholders.decode(341))) {
                    choice1Radio.setChecked(false);
                    choice2Radio.setChecked(false);
                    choice3Radio.setChecked(true);
                    return;
                } else {
                    choice1Radio.setChecked(true);
                    choice2Radio.setChecked(false);

                }

            }


        }
        // Reached from every branch except the third-choice one, so button three ends unchecked
        // whenever button one or two is chosen.
        choice3Radio.setChecked(false);

    }

    /**
     * Sends the share_msg string resource as an extra on an intent whose action, extra key and
     * type come from decoded constants.
     */
    private void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Placeholders.decode(342));
        shareIntent.putExtra(Placeholders.decode(343), getResources().getString(R.string.share_msg));
        shareIntent.setType(Placeholders.decode(344));
        startActivity(shareIntent);
    }

    /**
     * Tries the first action and URI prefix with this app's package name appended. If no activity
     * handles it, startActivity throws ActivityNotFoundException and the second action and prefix
     * are tried with the same package name.
     */
    private void rateApp() {
        try {
            Intent rateIntent = new Intent(Placeholders.decode(345),
                    Uri.parse(Placeholders.decode(346)
                            + requireActivity().getPackageName()));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Placeholders.decode(347),
                    Uri.parse(Placeholders.decode(348)
                            + requireActivity().getPackageName()));
            startActivity(rateIntent);
        }
    }
}
