/*
 * Hosts two fragment pages, "常规" and "其他", in a ViewPager linked to a TabLayout. The selected tab
 * gets a shared custom text view for its title. The activity registers itself with
 * MyActivityManager, and the back button removes it through that manager.
 */
package com.draratra.driver95128.activitys;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.BudgetDetailViewPagerAdapter;
import com.draratra.driver95128.adapters.RevenueAdapter;
import com.draratra.driver95128.fragments.SetOtherFragment;
import com.draratra.driver95128.fragments.SetReceiptFragment;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class SetReceiptActivity extends AppCompatActivity {

  private TextView title_left;
  private ViewPager view_pager;
  private List<Fragment> mViewList;
  private TabLayout tabLayout;
  private String[] title;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Extends AppCompatActivity directly, so the status bar setup and the registration with
    // MyActivityManager are done here by hand.
    QMUIStatusBarHelper.translucent(this,
        ContextCompat.getColor(this, R.color.transparent));
    QMUIStatusBarHelper.setStatusBarLightMode(this);
    MyActivityManager.getInstance().addActivity(this);
    setContentView(R.layout.activity_set_receipt);
    bindView();
    initClick();
  }

  private void bindView() {
    title_left = (TextView) findViewById(R.id.title_left);
    view_pager = (ViewPager) findViewById(R.id.view_pager);
    mViewList = new ArrayList<>();
    mViewList.add(new SetReceiptFragment());
    mViewList.add(new SetOtherFragment());
    // This adapter is replaced at the budgetAdapter step below, which also supplies the tab titles
    // from the title array.
    RevenueAdapter revenueAdapter =
        new RevenueAdapter(getSupportFragmentManager(), mViewList);
    view_pager.setAdapter(revenueAdapter);
    tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    title = new String[] { "常规", "其他" };
    BudgetDetailViewPagerAdapter budgetAdapter =
        new BudgetDetailViewPagerAdapter(getSupportFragmentManager(), title, mViewList);
    // The two listeners keep the pager and the tabs in step in both directions.
    tabLayout.setTabsFromPagerAdapter(budgetAdapter);
    tabLayout.setOnTabSelectedListener(
        new TabLayout.ViewPagerOnTabSelectedListener(view_pager));
    view_pager.setOnPageChangeListener(
        new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    view_pager.setAdapter(budgetAdapter);
    // Moving to page 1 here and back to page 0 after the custom listener is added gives a real
    // selection change, so onTabSelected applies the custom title view to the first tab.
    view_pager.setCurrentItem(1);

    // Only one text view is inflated and moved between tabs. onTabUnselected detaches it from the
    // old tab before onTabSelected attaches it to the new one.
    final TextView tabTextView = (TextView) LayoutInflater.from(this)
        .inflate(R.layout.layout_tab_middle_font_18dp, null);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override public void onTabSelected(TabLayout.Tab tab) {
        view_pager.setCurrentItem(tab.getPosition());
        tabTextView.setText(tab.getText());
        tab.setCustomView(tabTextView);
      }

      @Override public void onTabUnselected(TabLayout.Tab tab) {
        tab.setCustomView(null);
      }

      @Override public void onTabReselected(TabLayout.Tab tab) {
      }
    });
    view_pager.setCurrentItem(0);
  }

  private void initClick() {
    title_left.setOnClickListener(onclick);
  }

  private View.OnClickListener onclick = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.title_left:
          MyActivityManager.getInstance().removeActivity(SetReceiptActivity.this);
          break;
      }
    }
  };
}
