/*
 * Shows the service held in MyApplicationClass.servico on a screen with two tabs in a ViewPager:
 * the service details and its attachments. onCreate reads the service once and closes the screen
 * at once if there is none. Activity results and EventBus labels close the screen, and result 2 is
 * passed on to the caller through setResult(2) so it can close as well. EventBus registration runs
 * from onStart to onStop, so label events are handled only while the screen is started. The
 * "qtdAnexo" event writes an attachment count into the second tab's title.
 */
package com.ralterio.vuuptdriver;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralterio.vuuptdriver.entidades.Servico;

import app.api.LabelItem;
import fragments.AttachmentsFragment;
import app.fragments.ServiceDetailFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetalheServico extends AppCompatActivity {

    /**
     * Read once in onCreate from the shared static field; later changes to that field are not
     * picked up.
     */
    private Servico servico;
    /**
     * Comes from the "isChild" intent extra and is passed on to the detail fragment as its
     * argument.
     */
    private boolean child;
    /**
     * Kept as a field so onEvento can rename the attachments tab after setup.
     */
    private TabLayout tabLayout;

    // Detaches background callbacks and child views recursively so the view tree can be collected
    private void releaseViewTree(View view){
        // Any exception is swallowed so that a failure in one branch does not stop onDestroy from
        // finishing.
        try {
            if(view.getBackground() != null){
                view.getBackground().setCallback(null);
            }
            if(view instanceof ViewGroup) {
                // Children are released before removeAllViews, so every nested background callback
                // is cleared while the children are still reachable.
                for (int i=0; i<((ViewGroup)view).getChildCount(); i++) {
                    releaseViewTree(((ViewGroup)view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Result 1 closes only this screen; result 2 is also handed to this screen's caller, so
        // the close travels back along the chain.
        if(resultCode == 1){
            finish();
        }
        if(resultCode == 2){
            setResult(2);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detalhe_servico);
        // The starting intent must carry extras or this throws; an extras bundle without "isChild"
        // gives false.
        child = getIntent().getExtras().getBoolean("isChild");
        servico = MyApplicationClass.servico;

        // With no service the caller gets result 1, and the return skips the toolbar setup, which
        // would dereference servico.
        if(servico == null){
            setResult(1);
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(servico.getTitle());
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The page count of 2 must match the cases in getItem(); any other position would give a null
        // fragment.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),2);
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(tabPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager makes one tab per adapter page, so tabs 0 and 1 exist only because
        // the page count is 2; titles are set afterwards because the adapter supplies none.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(0).setText(getString(R.string.tab_detalhes));
        tabLayout.getTabAt(1).setText(getString(R.string.tab_anexos));
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Runs after super.onDestroy, on the layout root, so the whole view tree is released.
        releaseViewTree(findViewById(R.id.activity_detalhe_servico));
        System.gc();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvento(LabelItem labelItem) {
        // The three checks are separate ifs, not else-ifs, so each event label is tested against
        // all of them.
        if(labelItem.label.equals("finalizarActivityAnexoEServico")){

            finish();

        }
        if(labelItem.label.equals("finalizarTudoEDeleteUserDataAndQuit")){
            setResult(2);
            finish();
        }
        if(labelItem.label.equals("qtdAnexo")){
            // With detail "3", the tab reads the tab_anexos string followed by " (3)"; detail is
            // used as given.
            tabLayout.getTabAt(1).setText(getString(R.string.tab_anexos)+" ("+labelItem.detail+")");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onStart, so this activity is not yet registered when the refresh
        // event is posted and only other subscribers can receive it.
        EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; events posted while the screen is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Returned by getCount; it must stay within the positions getItem handles.
         */
        int pageCount;

        public TabPagerAdapter(FragmentManager fm, int pageCount1){
            super(fm);
            pageCount = pageCount1;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = new ServiceDetailFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("isChild", child);
                    fragment.setArguments(args);
                    break;
                case 1:
                    fragment = new AttachmentsFragment();
                    break;
            }
            return fragment;
        }
    }
}
