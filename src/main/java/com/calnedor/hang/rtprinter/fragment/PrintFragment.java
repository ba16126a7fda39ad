/*
 * Runs a two-tab print screen that shows either the rmfragment or the bqfragment child and keeps a
 * label in step with the printer connection state. onCreateView inflates the layout and calls
 * init, which registers for connection notifications and starts on the remin tab, matching the
 * existing comment. Each tab click changes three things together: the tab styling,
 * RTApplication.hslablemode and the visible fragment. update recolours the status label until
 * onDestroyView unregisters the fragment.
 */
package com.calnedor.hang.rtprinter.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.driver.Contants;
import com.calnedor.hang.rtprinter.main.RTApplication;
import com.calnedor.hang.rtprinter.observable.ConnResultObservable;
import com.calnedor.hang.rtprinter.observable.ConnStateObservable;

import java.util.Observable;
import java.util.Observer;

/**
 * 主界面 打印Fragment 实例化TSPL指令打印fragment 和ESC指令打印Fragment
 */
public class PrintFragment extends Fragment implements Observer {

    private View view;
    /**
     * The host activity's FragmentManager: both child fragments are looked up and toggled through
     * it, so they must be registered there under the layout ids.
     */
    private FragmentManager maneger ;
    /**
     * Replaced on every switch, because a committed FragmentTransaction cannot be committed again.
     */
    private FragmentTransaction beginTransaction ;
    private Fragment bqfragment;
    private Fragment rmfragment;
    private TextView biaoqian;
    private TextView remin;
    private TextView conn_state;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_print, container, false);
        init();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the addObserver calls in init; without it the singleton observables would keep
        // calling update on a fragment whose views are gone.
        ConnStateObservable.getInstance().deleteObserver(this);
        ConnResultObservable.getInstance().deleteObserver(this);
    }
    private void init(){
        ConnStateObservable.getInstance().addObserver(this);
        ConnResultObservable.getInstance().addObserver(this);
        biaoqian = (TextView) view.findViewById(R.id.fragment_print_biaoqian);
        remin = (TextView) view.findViewById(R.id.fragment_print_remin);
        // One listener class serves both tabs and tells them apart by view id.
        biaoqian.setOnClickListener(new click());
        remin.setOnClickListener(new click());
        //进页面默认是热敏模式
        biaoqian.setBackgroundResource(R.drawable.border_radius_left_half_off);
        remin.setBackgroundResource(R.drawable.border_radius_right_half_on);
        remin.setTextColor(getResources().getColor(R.color.main));
        biaoqian.setTextColor(getResources().getColor(R.color.white));
        conn_state=(TextView)view.findViewById(R.id.fragment_print_connstate);
        // Puts the label in a static field of RTApplication, so code outside this fragment can
        // reach it.
        RTApplication.prconnstate = conn_state;

        // The first text comes from the stored state, because update only runs on later
        // notifications.
        if(RTApplication.conn_State == Contants.FLAG_SUCCESS_CONNECT) {
            conn_state.setText(R.string.connected);
            conn_state.setTextColor(Color.BLUE);
        }else {
            conn_state.setText(R.string.unconnected);
            conn_state.setTextColor(Color.RED);
        }
        // 0x10 goes with the remin tab and 0 with the biaoqian tab, so this value must agree with
        // the fragment shown just below.
        RTApplication.hslablemode = 0x10;
        maneger=this.getActivity().getSupportFragmentManager();
        bqfragment=maneger.findFragmentById(R.id.fragment_print_bqfragment);
        rmfragment=maneger.findFragmentById(R.id.fragment_print_rmfragment);
        beginTransaction=maneger.beginTransaction();
        // Starting layout: the remin fragment is shown and the biaoqian fragment hidden, with no
        // custom animation.
        beginTransaction.show(rmfragment);
        beginTransaction.hide(bqfragment);
        beginTransaction.commit();
    }
    @Override
    public void update(Observable observable, Object data) {
        // Only ConnStateObservable changes the label; ConnResultObservable notifications reach
        // this method but have no effect. Values other than the three constants tested leave the
        // label as it is.
        if (observable == ConnStateObservable.getInstance()) {
            if (data.equals(Contants.FLAG_SUCCESS_CONNECT)) {
                conn_state.setText(R.string.connected);
                conn_state.setTextColor(Color.BLUE);
            } else if (data.equals(Contants.UNCONNECTED) || data.equals(Contants.FLAG_FAIL_CONNECT)) {
                conn_state.setText(R.string.unconnected);
                conn_state.setTextColor(Color.RED);
            }
        }
    }
    /**
     * Each branch keeps the mode flag, the highlighted tab and the visible fragment in step;
     * changing one without the others leaves the screen and the mode out of sync.
     */
    private class click implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.fragment_print_biaoqian:
                    RTApplication.hslablemode = 0;
                    biaoqian.setBackgroundResource(R.drawable.border_radius_left_half_on);
                    biaoqian.setTextColor(getResources().getColor(R.color.main));
                    remin.setBackgroundResource(R.drawable.border_radius_right_half_off);
                    remin.setTextColor(getResources().getColor(R.color.white));
                    beginTransaction=maneger.beginTransaction();
                    // The animations are set before show and hide because they apply only to
                    // operations added after the call. This pair slides the opposite way to the
                    // remin branch.
                    beginTransaction.setCustomAnimations(R.anim.out_to_right, R.anim.in_from_left);
                    beginTransaction.show(bqfragment);
                    beginTransaction.hide(rmfragment);
                    beginTransaction.commit();
                    break;
                case R.id.fragment_print_remin:
                    RTApplication.hslablemode = 0x10;
                    biaoqian.setBackgroundResource(R.drawable.border_radius_left_half_off);
                    biaoqian.setTextColor(getResources().getColor(R.color.white));
                    remin.setBackgroundResource(R.drawable.border_radius_right_half_on);
                    remin.setTextColor(getResources().getColor(R.color.main));
                    beginTransaction=maneger.beginTransaction();
                    beginTransaction.setCustomAnimations(R.anim.out_to_left, R.anim.in_from_right);
                    beginTransaction.show(rmfragment);
                    beginTransaction.hide(bqfragment);
                    beginTransaction.commit();
                    break;
            }
        }
    }
}
