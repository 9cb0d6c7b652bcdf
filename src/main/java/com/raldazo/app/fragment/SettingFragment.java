/*
 * Runs a settings screen with three radio buttons, a notification switch and rows that open other
 * screens. The radio buttons behave as a single choice: checking one unchecks the other two and
 * stores its visible text under that button's own key in one SharedPreferences file.
 * restoreRadioState reads those keys back before the listeners are attached. The switch reads and
 * writes the notification setting held by MyApplication. The remaining rows start share, rate or
 * more-apps intents, or show the About and Privacy fragments over this one.
 */
package com.raldazo.app.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import com.raldazo.app.albboxl00kale36.MainActivity;
import com.raldazo.app.albboxl00kale36.MyApplication;
import com.raldazo.app.albboxl00kale36.R;

import io.a.placeholders.Placeholders;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingFragment extends Fragment {
    LinearLayout moreAppLayout, rateAppLayout, privacyLayout, aboutLayout, shareAppLayout;
    RelativeLayout switchLayout;
    Switch notificationSwitch;
    ProgressDialog progressDialog;
    MyApplication app;
    RadioButton radioOne, radioTwo, radioThree;
    public SettingFragment() {
        // Required empty public constructor
    }

    /**
     * Each button clears the other two by hand when it becomes checked. Clearing a button fires
     * its own listener with isChecked false, which does nothing, so one tap saves only one value
     * and shows one toast. The three buttons use three different preference keys.
     */
    private void setupRadioListeners() {
        radioOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioTwo.setChecked(false);
                    radioThree.setChecked(false);

                    // The button's visible text is what gets stored, and restoreRadioState
                    // compares against that text.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(Placeholders.decode(1989), Context.MODE_PRIVATE).edit();
                    editor.putString(Placeholders.decode(1990), radioOne.getText().toString());
                    editor.apply();
                    Toast.makeText(getActivity(), Placeholders.decode(1991), Toast.LENGTH_SHORT).show();

                }
            }
        });

        radioTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioOne.setChecked(false);
                    radioThree.setChecked(false);
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(Placeholders.decode(1989), Context.MODE_PRIVATE).edit();
                    editor.putString(Placeholders.decode(1993), radioTwo.getText().toString());
                    editor.apply();
                    Toast.makeText(getActivity(), Placeholders.decode(1994), Toast.LENGTH_SHORT).show();
                }
            }
        });

        radioThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioOne.setChecked(false);
                    radioTwo.setChecked(false);
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(Placeholders.decode(1989), Context.MODE_PRIVATE).edit();
                    editor.putString(Placeholders.decode(1986), radioThree.getText().toString());
                    editor.apply();
                    Toast.makeText(getActivity(), Placeholders.decode(1987), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Hides this fragment instead of replacing it, so its view and state survive. The transaction
     * goes on the back stack under the title, so Back removes the new fragment and shows this one
     * again. The cast requires the host activity to be MainActivity, otherwise it throws
     * ClassCastException.
     */
    private void showFragment(Fragment fragment, String title) {
        FragmentManager fragmentManager = getFragmentManager();
        assert fragmentManager != null;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(this);
        ft.add(R.id.Container, fragment, title);
        ft.addToBackStack(title);
        ft.commit();
        ((MainActivity) requireActivity()).setToolbarTitle(title);
    }

    /**
     * Checks the stored keys in order: first, second, third. The first key whose value equals its
     * expected text decides which button is checked, and when none match the first button is
     * checked. Each branch leaves exactly one button checked; the third branch returns early
     * because it has already cleared the other two. onCreateView calls this before
     * setupRadioListeners, so these setChecked calls neither save preferences nor show toasts.
     */
    private void restoreRadioState(){
        SharedPreferences preferences = getActivity().getSharedPreferences(Placeholders.decode(1989), Context.MODE_PRIVATE);
        String firstChoiceKey = Placeholders.decode(1990);
        String savedFirst = preferences.getString(firstChoiceKey, Placeholders.decode(1997));
        String first = Placeholders.decode(1998);
        if (!savedFirst.equals(first)) {
            String secondChoiceKey = Placeholders.decode(1993);
            String savedSecond = preferences.getString(secondChoiceKey, Placeholders.decode(2000));
            String second = Placeholders.decode(2001);
            if (savedSecond.equals(second)) {
                radioOne.setChecked(false);
                radioTwo.setChecked(true);
            }else {
                String thirdChoiceKey = Placeholders.decode(1986);
                String savedThird = preferences.getString(thirdChoiceKey, Placeholders.decode(2003));
                String third = Placeholders.decode(2004);
                if (savedThird.equals(third)) {
                    radioOne.setChecked(false);
                    radioTwo.setChecked(false);
                    radioThree.setChecked(true);
                    return;
                } else {
                    radioOne.setChecked(true);
                    radioTwo.setChecked(false);
                }
            }
        } else {
            radioOne.setChecked(true);
            radioTwo.setChecked(false);
        }
        radioThree.setChecked(false);
    }

    /**
     * Starts an activity with the share_msg string resource as an extra; the action, extra key and
     * type are decoded strings.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Placeholders.decode(2005));
        sendIntent.putExtra(Placeholders.decode(2006), getResources().getString(R.string.share_msg));
        sendIntent.setType(Placeholders.decode(2007));
        startActivity(sendIntent);
    }

    /**
     * Tries an intent whose URI ends with this app's package name. If no activity can handle it,
     * it falls back to a second intent built with the same package name.
     */
    private void rateApp() {
        String packageName = requireActivity().getPackageName();
        try {
            startActivity(new Intent(Placeholders.decode(2008), Uri.parse(Placeholders.decode(2009) + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Placeholders.decode(2010), Uri.parse(Placeholders.decode(2011) + packageName)));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting, container, false);

        progressDialog = new ProgressDialog(getActivity());
        app = MyApplication.getInstance();
        rateAppLayout = root.findViewById(R.id.lytRateApp);
        moreAppLayout = root.findViewById(R.id.lytMoreApp);
        shareAppLayout = root.findViewById(R.id.lytShareApp);
        privacyLayout = root.findViewById(R.id.lytPrivacy);
        aboutLayout = root.findViewById(R.id.lytAbout);
        switchLayout = root.findViewById(R.id.switch_layout);
        radioOne = root.findViewById(R.id.radioButton1);
        radioTwo = root.findViewById(R.id.radioButton2);
        radioThree = root.findViewById(R.id.radioButton3);

        // Must come before setupRadioListeners; otherwise restoring the state would fire the
        // listeners and save it again.
        restoreRadioState();
        setupRadioListeners();

        notificationSwitch = root.findViewById(R.id.switch_notification);
        // The initial state is set before the listener below is attached, so it does not call
        // setNotificationsEnabled.
        notificationSwitch.setChecked(app.isNotificationsEnabled());

        // Tapping anywhere on the row toggles the switch, which then fires the listener below.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationSwitch.setChecked(!notificationSwitch.isChecked());
            }
        });

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change from the row or the switch itself is written straight to
                // MyApplication.
                app.setNotificationsEnabled(isChecked);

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
                // Opens the URI stored in the play_more_apps string resource with a decoded
                // action.
                startActivity(new Intent(Placeholders.decode(1988), Uri.parse(getString(R.string.play_more_apps))));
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
                String targetName =getString(R.string.about);
                showFragment(new AboutFragment(), targetName);
            }

        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String targetName = getString(R.string.privacy_policy);
                showFragment(new PrivacyFragment(), targetName);
            }

        });

        return root;
    }

}
