/*
 * Shows a user's fans list or follows list as two UserListFragment instances stacked in one
 * container, with two tab buttons switching which one is visible. The intent supplies the user id
 * and which list to show first, and StartAction builds that intent. Both fragments are created or
 * recovered once in initFragments, and the buttons' selected state decides which fragment is
 * shown.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.ui.fragment.UserListFragment;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.utils.GetViewUtils;

public class UserListActivity extends BaseActivity {
	private String uid;
	private boolean isFansFollows;
	private Views views;
	private UserListFragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);

		uid = getIntent().getStringExtra("uid");
		// When the extra is missing the fans list is shown first.
		isFansFollows = getIntent().getBooleanExtra("is_fans_follows", true);

		initUI();
	}

	private void initFragments() {
		fragments = new UserListFragment[2];
		// After recreation the fragment manager has already restored the fragments, so they are
		// looked up by tag first and only missing ones are added, which avoids stacking duplicates
		// in the container.
		fragments[0] = (UserListFragment) getSupportFragmentManager()
				.findFragmentByTag("user_list_fans");
		fragments[1] = (UserListFragment) getSupportFragmentManager()
				.findFragmentByTag("user_list_follows");

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (fragments[0] == null) {
			fragments[0] = UserListFragment.getInstance(uid, true);
			transaction.add(R.id.lyFragmentContainer, fragments[0], "user_list_fans");
		}
		if (fragments[1] == null) {
			fragments[1] = UserListFragment.getInstance(uid, false);
			transaction.add(R.id.lyFragmentContainer, fragments[1], "user_list_follows");
		}

		// Both fragments stay attached and only their visibility changes, so each keeps its loaded
		// list while hidden.
		if (isFansFollows) {
			transaction.show(fragments[0]).hide(fragments[1]);
		} else {
			transaction.show(fragments[1]).hide(fragments[0]);
		}
		transaction.commit();
	}

	private void initUI() {
		views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class,
				R.id.class);
		initFragments();

		// The title is chosen once from the starting tab and is not changed when the user switches
		// tabs.
		views.actionBar.setTitle(getString(isFansFollows ? R.string.title_of_fans
				: R.string.title_of_follows));
		views.btnFans.setSelected(isFansFollows);
		views.btnFollows.setSelected(!isFansFollows);
		views.actionBar
				.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
					@Override
					public void onClickBack(View v) {
						finish();
					}
				});

		views.btnFans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the already selected tab does nothing, so no redundant transaction is
				// committed.
				if (!views.btnFans.isSelected()) {
					views.btnFans.setSelected(true);
					views.btnFollows.setSelected(false);
					getSupportFragmentManager().beginTransaction()
							.show(fragments[0]).hide(fragments[1]).commit();
				}
			}
		});

		views.btnFollows.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!views.btnFollows.isSelected()) {
					views.btnFans.setSelected(false);
					views.btnFollows.setSelected(true);
					getSupportFragmentManager().beginTransaction()
							.show(fragments[1]).hide(fragments[0]).commit();
				}
			}
		});
	}

	public class Views {
		ActionBarLayout actionBar;
		View btnFans;
		View btnFollows;
	}

	// ---------------------跳转逻辑---------------------
	public static final void StartAction(BaseActivity activity, String id,
			boolean isFans) {
		Intent intent = new Intent(activity, UserListActivity.class);
		intent.putExtra("uid", id);
		intent.putExtra("is_fans_follows", isFans);
		activity.startActivity(intent);
	}
}
