/*
 * Shows a full-screen pager of image pages built from the Thing passed in the intent, each page
 * optionally captioned, with a looping background track and an optional per-page audio clip.
 * onCreate reads the Thing, builds every page view up front in initItems, hands them to the
 * adapter and then starts the background player. Page changes update the prev/next buttons, stop
 * any page clip and decide whether the action bar's extra button appears; pressing that button
 * plays the current page's clip at full volume while the background track is lowered to half.
 * Tapping an image toggles the captions and the action layout together through the shared
 * showTextAndActionBar flag.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.model.Thing;
import me.evtatia.iguitarenterprise.util.CachFileUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.widget.ActionBarLayout;

import org.obvazo.utils.GetViewUtils;

public class TextImageActivity extends BaseActivity {

	/**
	 * Starts false, so captions and the action layout are hidden until the first image tap.
	 */
	private boolean showTextAndActionBar;
	private Views views;

	/**
	 * Holds one prebuilt tab per image; the adapter hands these same views to the pager rather
	 * than inflating new ones.
	 */
	private List<PagerTab> items = new ArrayList<TextImageActivity.PagerTab>();
	private TextImageAdapter adapter;
	private Thing thing;
	private MediaPlayer pageMusicPlayer;
	private MediaPlayer backMusicPlayer;

	public static final void startAction(BaseActivity activity, Thing data) {
		Intent intent = new Intent(activity, TextImageActivity.class);
		intent.putExtra("thing", data);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_text);

		thing = (Thing) getIntent().getSerializableExtra("thing");

		initUI();

		initBackPlayer();
	}

	@Override
	protected void onDestroy() {
		// Both players are stopped and released here and nulled, so the null checks in the other
		// audio methods stay valid until the activity ends.
		if (pageMusicPlayer != null) {
			pageMusicPlayer.stop();
			pageMusicPlayer.release();
			pageMusicPlayer = null;
		}

		if (backMusicPlayer != null) {
			backMusicPlayer.stop();
			backMusicPlayer.release();
			backMusicPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Prepares the background track synchronously; prepare() fires onPrepared, which starts
	 * playback, and the player loops, so the track keeps repeating.
	 */
	private void initBackPlayer() {
		// Without an audio entry no background player is created, and every later backMusicPlayer
		// use is guarded by a null check.
		if (!StringUtils.isEmpty(thing.getAudio())) {
			backMusicPlayer = new MediaPlayer();
			backMusicPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							backMusicPlayer.start();
						}
					});

			backMusicPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							backMusicPlayer.start();
						}
					});

			try {
				backMusicPlayer.setDataSource(CachFileUtil
						.getMP3FilePath(thing.getAudio()));
				backMusicPlayer.prepare();
				backMusicPlayer.setVolume(1.0f, 1.0f);
				backMusicPlayer.setLooping(true);
			} catch (IOException e) {
				// On a bad path or unreadable file the player is dropped, so the page runs
				// silently rather than failing.
				backMusicPlayer.release();
				backMusicPlayer = null;
			}
		}

	}

	private void initPagePlayer() {

	}

	private boolean isPagePlayerPlaying() {
		// Null counts as not playing, so this is false before any clip has been requested.
		return pageMusicPlayer != null && pageMusicPlayer.isPlaying();
	}

	private void pausePagerMusic() {
		if (pageMusicPlayer != null) {
			pageMusicPlayer.pause();
		}

		// 还原背景音量
		if (backMusicPlayer != null) {
			backMusicPlayer.setVolume(1.0f, 1.0f);
		}
	}

	private void stopPagerMusic() {
		if (pageMusicPlayer != null) {
			// Releasing and nulling forces the next playPagerMusic call to build a fresh player
			// for whatever path it is given.
			pageMusicPlayer.release();
			pageMusicPlayer = null;
		}

		// 还原背景音量
		if (backMusicPlayer != null) {
			backMusicPlayer.setVolume(1.0f, 1.0f);
		}
	}

	private void playPagerMusic(String path) {
		// An existing player is resumed instead of rebuilt, so the path argument is ignored in
		// this branch.
		if (pageMusicPlayer != null) {
			pageMusicPlayer.start();
			// 设置背景音量
			if (backMusicPlayer != null) {
				// Half volume keeps the background track audible under the page clip; the
				// completion listener and pause/stop put it back to 1.0.
				backMusicPlayer.setVolume(0.5f, 0.5f);
			}
		} else {
			if (!StringUtils.isEmpty(path)) {
				
				pageMusicPlayer = new MediaPlayer();
				try {
					pageMusicPlayer.reset();
					pageMusicPlayer.setDataSource(path);
					pageMusicPlayer.prepare();
					pageMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						
						@Override
						public void onPrepared(MediaPlayer mp) {
							pageMusicPlayer.start();
							if (backMusicPlayer != null) {
								backMusicPlayer.setVolume(0.5f, 0.5f);
							}
						}
					});
					pageMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (backMusicPlayer != null) {
								backMusicPlayer.setVolume(1.0f, 1.0f);
							}
						}
					});
					
				} catch (Exception e) {
					pageMusicPlayer.release();
					pageMusicPlayer = null;
				}
			}
		}
	}

	private void initUI() {
		views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class,
				R.id.class);
		views.actionBar.setOnClickActionBar(onClickActionBar);
		views.mPager.addOnPageChangeListener(mPagerChangedListener);
		views.btnPre.setOnClickListener(mClickListener);
		views.btnNext.setOnClickListener(mClickListener);

		adapter = new TextImageAdapter();

		// Items are built before the adapter is attached, so the pager's first getCount already
		// sees every page.
		initItems();

		views.mPager.setAdapter(adapter);
		views.lyAction.setVisibility(showTextAndActionBar?View.VISIBLE:View.GONE);
		// The extra button is shown for the first page only when the audio list exists and its
		// first entry is non-empty, matching what onPageSelected later does per page.
		views.actionBar.showAndHintLyExtras(!ListUtil.isEmpty(thing.getAudios()) && !StringUtils.isEmpty(thing.getAudios().get(0)));
		views.btnPre.setVisibility(View.GONE);
		// Starting on page 0, only Next can apply, and only when there are at least two pages.
		views.btnNext.setVisibility(adapter.getCount() >= 2 ? View.VISIBLE
				: View.GONE);
	}

	private void initItems() {
		// The page count follows the images list; missing captions or audio entries become empty
		// strings, e.g. 3 images with 2 texts give the third page caption "".
		for (int i = 0; i < thing.getImages().size(); i++) {
			PagerTab tab = new PagerTab();
			tab.discrept = thing.getText() != null && i < thing.getText().size() ? thing.getText().get(i) : "";
			tab.imageurl = (thing.getImages() != null && i < thing.getImages().size()) ? thing.getImages().get(i) : "";
			tab.mp3url = (thing.getAudios() != null && i < thing.getAudios().size()) ? thing.getAudios().get(i) : "";
			
			tab.container = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.adapter_text_image_item, null, false);
			tab.itemImage = (ImageView) tab.container
					.findViewById(R.id.item_image);
			tab.itemText = tab.container.findViewById(R.id.item_text);
			tab.itemText.setText(tab.discrept);
			// Every image shares mClickListener, whose item_image case toggles captions on all
			// pages at once.
			tab.itemImage.setOnClickListener(mClickListener);

			ImageHelper.displayImage(getApplicationContext(), tab.itemImage,
					R.mipmap.login_bg, tab.imageurl);

			items.add(tab);
		}
		
		// Applies the current flag to the new tabs, so with the default false every caption starts
		// hidden.
		showOrHintTextAndActionBar(showTextAndActionBar);
		adapter.notifyDataSetChanged();
	}

	private ViewPager.OnPageChangeListener mPagerChangedListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// With 3 pages, position 0 hides Prev and shows Next, position 2 shows Prev and hides
			// Next, and position 1 shows both.
			views.btnPre.setVisibility(adapter.getCount() >= 2
					&& position != 0 ? View.VISIBLE : View.GONE);
			views.btnNext
					.setVisibility(adapter.getCount() >= 2
							&& position != adapter.getCount() - 1 ? View.VISIBLE
							: View.GONE);
			
			// Any page clip is released on every page change, which also restores full background
			// volume.
			stopPagerMusic();
			
			String url = items.get(position).mp3url;
			views.actionBar.showAndHintLyExtras(!StringUtils.isEmpty(url));
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnPre:
				// The bounds checks keep setCurrentItem inside 0..count-1; false jumps without the
				// slide animation.
				if (views.mPager.getCurrentItem() > 0) {
					views.mPager
							.setCurrentItem(views.mPager.getCurrentItem() - 1,
									false);
				}
				break;

			case R.id.btnNext:
				if (views.mPager.getCurrentItem() < adapter.getCount() - 1) {
					views.mPager
							.setCurrentItem(views.mPager.getCurrentItem() + 1,
									false);
				}
				break;

			case R.id.item_image:
				showOrHintTextAndActionBar(!showTextAndActionBar);
				break;
			}
		}
	};

	private void showOrHintTextAndActionBar(boolean show) {
		showTextAndActionBar = show;
		views.lyAction.setVisibility(showTextAndActionBar?View.VISIBLE:View.GONE);
		
		for (int i = 0; i < items.size(); i++) {
			PagerTab tab = items.get(i);
			// A caption is shown only when the flag is on and the page actually has text, so empty
			// captions stay hidden even in show mode.
			tab.itemText.setVisibility(showTextAndActionBar && !StringUtils.isEmpty(tab.discrept) ? View.VISIBLE : View.GONE);
		}
	}

	private ActionBarLayout.OnClickActionBar onClickActionBar = new ActionBarLayout.OnClickActionBar() {
		@Override
		public void onClickBack(View v) {
			finish();
		}

		@Override
		public void onClickExtar(View v) {
			// The extra button is hidden once pressed; onPageSelected shows it again when the user
			// reaches a page with audio.
			views.actionBar.showAndHintLyExtras(false);
			int index = views.mPager.getCurrentItem();
			if (index >= 0 && index < items.size()) {
				// The page's audio entry is turned into a cached MP3 file path before playback,
				// the same lookup used for the background track.
				String mp3 = CachFileUtil.getMP3FilePath(items.get(index).mp3url);
				playPagerMusic(mp3);
			}
		}
	};

	/**
	 * Fields are filled by GetViewUtils from R.id, so each field name has to match a view id in
	 * the layout.
	 */
	public class Views {
		// 控件
		ViewPager mPager;
		ActionBarLayout actionBar;
		View btnPre;
		View btnNext;
		View lyAction;
	}

	private class TextImageAdapter extends PagerAdapter {
		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PagerTab tab = items.get(position);
			// The tab's container is reused, so destroyItem must detach it before the pager
			// instantiates the same position again.
			container.addView(tab.container);
			// The image is reloaded on each instantiation, this time with icon_replace as
			// placeholder instead of the login_bg used when the tab was built.
			ImageHelper.displayImage(getApplicationContext(), tab.itemImage,
					R.mipmap.icon_replace, tab.imageurl);
			return tab.container;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key object.
			return view == object;
		}
	}

	private class PagerTab {
		View container;
		TextView itemText;
		ImageView itemImage;

		String discrept;
		String imageurl;
		String mp3url;
	}
}
