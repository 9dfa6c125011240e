/*
 * Shows one feed work in detail: cover, author, score and audio, a horizontal strip of likers, and
 * a comment list with a text box and an emoji pager. The work comes from the starting intent, or,
 * when only an id is given, from a detail request whose callback reruns initUI and then loads
 * likes and comments. The type field, copied from save_type, splits behavior: at 1 the like, share
 * and send buttons hide, requests are skipped and the action bar offers deletion. One MediaPlayer
 * is polled every 100 ms to move the seek bar, and comment posts or deletions reload the list
 * through an event.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.DemoHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.event.DelWorkEvent;
import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.AfterClassBuyInfo;
import me.evtatia.iguitarenterprise.model.CommentsData;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.model.LikesData;
import me.evtatia.iguitarenterprise.model.ShareInfo;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.adapter.ChatIconViewPager;
import me.evtatia.iguitarenterprise.ui.dialog.BuyAfterClassDialog;
import me.evtatia.iguitarenterprise.ui.dialog.RemindDialog;
import me.evtatia.iguitarenterprise.ui.dialog.ShareDialog;
import me.evtatia.iguitarenterprise.util.DialogShowUtil;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.FeedHelper;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.ResourceUtil;
import me.evtatia.iguitarenterprise.util.TimeUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.iguitarenterprise.util.UIHelper;
import me.evtatia.iguitarenterprise.util.third.SinaHelper;
import me.evtatia.widget.ActionBarLayout;
import me.evtatia.widget.CircleImageView;
import me.evtatia.widget.MusicIndicator;
import me.evtatia.widget.ReportDialog;
import me.evtatia.widget.RoundedAsyncImageView;
import me.evtatia.widget.SelectorDialog;
import me.evtatia.widget.SendTeacherDialog;

import org.obvazo.event.Event;
import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class FeedDetailActivity extends BaseActivity implements
		IWeiboHandler.Response {

	/**
	 * Builds the launch intent when the caller already holds the entity; onCreate reads it back
	 * under "feed_info", so the key must match and the entity must be Serializable.
	 */
	public static Intent newInstance(Context context, FeedListData.FeedEntity feedEntity) {
		Intent intent = new Intent(context, FeedDetailActivity.class);
		intent.putExtra("feed_info", feedEntity);
		return intent;
	}
	/**
	 * Builds the launch intent from a work id alone; with no "feed_info" extra, onCreate falls
	 * through to getDetail, which requests the work by this id.
	 */
	public static Intent newInstance(Context context, String workId) {
		Intent intent = new Intent(context, FeedDetailActivity.class);
		intent.putExtra("workId", workId);
		return intent;
	}
	private ActionBarLayout actionBar;
	private Views views;
	private CommentAdapter commentAdapter;
	private LikesAdapter likesAdapter;
	/**
	 * Paging cursor for comments; nothing here assigns it, so getComments sends no last_id while
	 * it stays null.
	 */
	private String mLastId;
	private IWeiboShareAPI mWeiboShareAPI;
	private ShareDialog shareDialog;
	/**
	 * Parallel lists: the label at each index pairs with the listener at the same index, and
	 * SelectorDialog receives both.
	 */
	private List<String> menus = new ArrayList<>();
	private List<View.OnClickListener> menusClicks = new ArrayList<>();
	private SelectorDialog menuDialog;
	private ReportDialog reportDialog;
	private FeedListData.FeedEntity mFeedEntity;
	/**
	 * Copy of the entity's save_type. At 1 the page hides like, share and send-to-teacher, and
	 * every request method returns early when it is 1 or more.
	 */
	private int type = 0;
	private String workId;
    private LikesData likesData;
    private CommentsData commentsData;
    private List<CommentsData.CommentsEntity> comments = new ArrayList<>();
    private List<LikesData.LikeEntity> allLikes = new ArrayList<>();
	private MediaPlayer mediaPlayer;
    /**
     * Id of the shown work, set in initUI from the entity; request methods return early while it
     * is empty.
     */
    private String pid;
    private SsoHandler ssoHandler;
    private SendTeacherDialog sendTeacherDialog;
    private BuyAfterClassDialog buyAfterClassDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_detail);
		// Binds the Views holder; every later step reads views, so this must come before initUI.
		views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
		// Optional configured background; the default mipmap is kept when there is none or it has
		// no source.
		StartModel.CustomBackground background = UserHelper.getBackGround("discovery_detail");
		if(background != null && !TextUtils.isEmpty(background.getSrc())) {
			ImageHelper.displayImage(this, views.imvBG, R.mipmap.login_bg, background.getSrc());
		}

		// Either extra may be absent; the entity is used when present, the id otherwise.
		mFeedEntity = (FeedListData.FeedEntity) getIntent().getSerializableExtra("feed_info");
		workId = getIntent().getStringExtra("workId");
        initUI();
        // Without an entity the initUI call above returned right after the share setup, so the
        // detail request fills the entity and reruns it.
        if(mFeedEntity == null) {
            getDetail();
        }
        initBiaoQing();
		registerEvent();
        // With an entity from the intent, pid is set by now; otherwise pid is still null, both
        // loads return at once, and the getDetail callback repeats them later.
        getLikes(pid);
		getComments(pid, mLastId);
	}

    private void getDetail(){
        // Runs when the detail request completes; a null event or null data leaves the page as it
        // is.
        API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if(e != null && e.data != null) {
                    LogUtil.dv(e.rawString);
                    mFeedEntity = (FeedListData.FeedEntity) e.data.getData();
                    initUI();
                    getLikes(pid);
                    getComments(pid, mLastId);
                }
            }
        });
        HashMap<String, String> pMap = new HashMap<>();
        pMap.put("id", workId);
        // This local Type named type shadows the int field inside this method; it tells the API
        // layer to parse the response as a FeedEntity.
        Type type = new TypeToken<APIResult<FeedListData.FeedEntity>>(){}.getType();
        api.get("works_detail", pMap, type);
    }
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands a share result delivered through a new intent to the share API, which reports back
		// through onResponse.
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	/**
	 * The share API, SSO handler and share dialog are built before the guard, so sharing objects
	 * exist even while the entity is unknown. The method can run twice: once from onCreate and
	 * once from getDetail's callback.
	 */
	private void initUI() {
		mWeiboShareAPI = SinaHelper.initShare(this);
		ssoHandler = SinaHelper.getSsoHander(this);
		shareDialog = new ShareDialog(this, mWeiboShareAPI, ssoHandler);
		if(views == null || mFeedEntity == null || mFeedEntity.getThing_info() == null) {
			return;
        }
        // type must be set before initActionbar, which chooses the delete icon and dialog from it.
        type = mFeedEntity.getSave_type();
		initActionbar();
        buyAfterClassDialog = new BuyAfterClassDialog(this);
        sendTeacherDialog = new SendTeacherDialog(this, mFeedEntity);
        sendTeacherDialog.setOnClickSure(sendTeacherListener);
        // The menu has one entry, report, which swaps the menu dialog for the report dialog.
        menus.add(getString(R.string.report));
		menusClicks.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogShowUtil.hideDialog(menuDialog);
				DialogShowUtil.showDialog(reportDialog);
			}
		});
		menuDialog = new SelectorDialog(this,menus,menusClicks);
        buyAfterClassDialog.setOnClickSure(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeedDetailActivity.this, BuyAfterClassActivity.class));
            }
        });
		reportDialog = new ReportDialog(this, mFeedEntity);
        pid = mFeedEntity.getId();
        // Local works hide like, share and send, and the empty-comment text says comments are
        // unavailable. Otherwise the menu icon shows, and send-to-teacher appears only on the
        // viewer's own work when the viewer is not a teacher.
        if(type == 1){
            views.tv_like.setVisibility(View.INVISIBLE);
            views.tv_share.setVisibility(View.INVISIBLE);
            views.tv_send_teacher.setVisibility(View.INVISIBLE);
            views.tv_no_comment.setText("本地作品无法评论哦");
        } else {
            actionBar.setExtraRes(R.mipmap.icon_more);
            if(mFeedEntity.getUid() == UserHelper.getUID() && !UserHelper.isTeacher()) {
                views.tv_send_teacher.setVisibility(View.VISIBLE);
                views.tv_send_teacher.setOnClickListener(clickSendTeacherListener);
            } else {
                views.tv_send_teacher.setVisibility(View.GONE);
            }
        }

		views.imv_exp_level.setImageResource(ResourceUtil.getLevelResid(mFeedEntity.getExp_level(), false));
		views.imv_cover.load(mFeedEntity.getThing_info().getCover());
		ImageHelper.displayAvatar(this, views.imv_avatar, mFeedEntity.getAvatar());


		// duration is still 0 on the first pass because the player is not prepared yet; onPrepared
		// fills the label then. It is in ms, so 183000 is shown via secToMmSs(183).
		if (duration > 0) {
			views.tv_duration.setText(TimeUtil.secToMmSs(duration / 1000));
		}
		views.tv_current.setText("00:00");
		// The server's like count shows first; getLikes later overwrites it with the number of
		// likers received.
		views.tv_like.setText("" + mFeedEntity.getLikes_count());
		// The selected state of tv_like is what likeClickListener reads to tell a like from an
		// unlike.
		views.tv_like.setSelected(mFeedEntity.isHas_liked());
		views.tv_name.setText(mFeedEntity.getNickname());
		views.tv_score.setText(mFeedEntity.getScore() + "分");
		if (!TextUtils.isEmpty(mFeedEntity.getGrade())) {
			views.tv_ranking.setText(mFeedEntity.getGrade());
		}

		views.tv_time_ago
				.setText(TimeUtil.getTimeAgoStr(mFeedEntity.getTimestamp()));
		views.tv_share.setOnClickListener(shareClickListener);
		views.tv_like.setOnClickListener(likeClickListener);
		views.btn_send.setOnClickListener(sendListener);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				this, LinearLayoutManager.HORIZONTAL, false);
		views.gallery_like_list.setLayoutManager(linearLayoutManager);


		// Both adapters start empty; getLikes and getComments fill them with a refresh.
		likesAdapter = new LikesAdapter(this, null);
		views.gallery_like_list.setAdapter(likesAdapter);

		commentAdapter = new CommentAdapter(null);
		views.lv_comments.setAdapter(commentAdapter);

		views.biaoqingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchIconPanel();
			}
		});

		views.lv_comments
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
				        // getItem returns null past the end of the list, hence the null check.
				        final CommentsData.CommentsEntity entity = (CommentsData.CommentsEntity) commentAdapter.getItem(position);
						if (entity != null && entity.isAllow_delete()) {
							UIHelper.showRxAskUserDialog(FeedDetailActivity.this,
                                    "是否删除该条评论", null, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                           // Removal is keyed on the comment's own index field,
                                           // not its list position; the local row goes first, then
                                           // the delete request, whose callback reloads the list.
                                           int index = entity.getIndex();
                                            commentAdapter.remove(index);
                                            delComment(mFeedEntity.getId(), index);
                                        }
                                    });
						}
						LogUtil.dv("long click" + position);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
        views.imv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFeedEntity != null) {
                    UserProfileActivity.startAction(FeedDetailActivity.this, "" + mFeedEntity.getUid());
                }
            }
        });
		views.imv_play.setOnClickListener(playListener);
		// Player setup is posted 100 ms later on mHandler instead of running inline.
		mHandler.postDelayed(initMediaPlayerRunnable, 100);

		views.seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
						// Only drags by the user seek; the setProgress calls from updateSeekbar
						// also reach this callback, with fromUser false, and are ignored so they
						// cause no seek.
						if (fromUser) {
							seekTo(progress);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
	}

	/**
	 * Paints one page-indicator dot as focused or unfocused.
	 */
	private void setFocus(boolean focus, ImageView imageView1) {
		if (!focus) {
			imageView1.setImageResource(R.drawable.page_unfocused);
		} else {
			imageView1.setImageResource(R.drawable.page_focused);
		}
	}

	private List<ImageView> dots = new ArrayList<>();

	/**
	 * Builds the emoji panel: a ViewPager whose adapter is given et_sendmessage, and one dot per
	 * page in page_select with the first one focused.
	 */
	private void initBiaoQing() {
		views.lv_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.dv("On item Click position " + position);
			}
		});

		ChatIconViewPager chatIconViewPager = new ChatIconViewPager(this, views.et_sendmessage);
		views.viewpager.setAdapter(chatIconViewPager);
		// 添加小圆点
		for (int i = 0; i < chatIconViewPager.getCount(); i++) {
			ImageView imageView1 = new ImageView(this);
			setFocus(i == 0, imageView1);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// leftMargin is in pixels, so dots sit 15 px apart.
			layoutParams.leftMargin = 15;
			imageView1.setLayoutParams(layoutParams);
			imageView1.setScaleType(ImageView.ScaleType.MATRIX);
			dots.add(imageView1);
			views.page_select.addView(imageView1);
		}

		views.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int pos) {
				// Repaints every dot so only the one at the selected page index is focused; dots
				// were added in page order, so indexes line up.
				for (int i = 0; i < dots.size(); i++) {
					ImageView imageView1 = dots.get(i);
					setFocus(i == pos, imageView1);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}

		});

		// Touching the text box closes the emoji panel and opens the keyboard; returning false
		// leaves the normal touch handling to the EditText.
		views.et_sendmessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switchToKeyBoardPanel();
				return false;
			}
		});
	}

	/**
	 * Toggles the emoji panel, hiding the keyboard first either way; the pager, its divider line
	 * and its dots always change visibility together.
	 */
	private void switchIconPanel() {

		UIHelper.hideKeyboard(this, views.et_sendmessage);
		if (views.viewpager.getVisibility() == View.VISIBLE) {
			views.viewpager.setVisibility(View.GONE);
			views.tool_line.setVisibility(View.GONE);
			views.page_select.setVisibility(View.GONE);
		} else {
			views.viewpager.setVisibility(View.VISIBLE);
			views.tool_line.setVisibility(View.VISIBLE);
			views.page_select.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the emoji panel and shows the keyboard, the reverse of switchIconPanel's open branch.
	 */
	private void switchToKeyBoardPanel() {
		views.viewpager.setVisibility(View.GONE);
		views.tool_line.setVisibility(View.GONE);
		views.page_select.setVisibility(View.GONE);
		UIHelper.showKeyboard(this, views.et_sendmessage);
	}


	@Override
	public void onBackPressed() {
		// Back first closes an open emoji panel; only a press with the panel hidden leaves the
		// activity.
		if (views.viewpager.getVisibility() == View.VISIBLE) {
			views.viewpager.setVisibility(View.GONE);
			views.tool_line.setVisibility(View.GONE);
			views.page_select.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * progress is read as a percentage. Example: duration 180000 ms and progress 25 give pos 45000
	 * and the label 00:45. duration is taken from the player if onPrepared has not set it yet, and
	 * any exception from the player is caught.
	 */
	private void seekTo(int progress) {

		if (mediaPlayer != null) {
			try {
				if (duration == 0) {
					duration = mediaPlayer.getDuration();
				}
				int pos = duration * progress / 100;
				mediaPlayer.seekTo(pos);
				views.tv_current.setText(TimeUtil.secToMmSs(pos / 1000));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Polling loop: while a player exists, ask mHandler to update the bar and reschedule itself
	 * every 100 ms. Once finish sets mediaPlayer to null, the next run does not reschedule, so the
	 * loop ends.
	 */
	private Runnable r = new Runnable() {
		@Override
		public void run() {
			// 更新UI
			if (mediaPlayer != null) {
				mHandler.sendEmptyMessage(0);
				mHandler.postDelayed(r, 100);// 递归，每100ms执行一次
			}
		}
	};

	/**
	 * Created on the activity's thread, so updateSeekbar runs there and can touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				updateSeekbar();
			}
		}

	};

	private void updateSeekbar() {
		if (mediaPlayer != null) {
			try {
				// Same percent scale as seekTo: at 60000 of 180000 ms, 60000*100/180000 = 33. A
				// duration of 0 throws ArithmeticException, which the empty catch swallows,
				// leaving the bar unchanged.
				int pos = mediaPlayer.getCurrentPosition() * 100
						/ mediaPlayer.getDuration();
				views.seekbar.setProgress(pos);
				views.tv_current.setText(TimeUtil
						.secToMmSs(mediaPlayer.getCurrentPosition() / 1000));
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Shows the music indicator while playing and hides it otherwise; does nothing when the holder
	 * or the indicator is missing.
	 */
	private void updateSimulater(boolean isShow) {
		if (views == null || views.simulater == null) {
			return;
		}
		if (isShow) {
			views.simulater.setVisibility(View.VISIBLE);
		} else {
			views.simulater.setVisibility(View.GONE);
		}
	}

	public enum LikeType {
		Like,
		Unlike,
	}

	/**
	 * Optimistic toggle: the count, the liker strip and the label change at once, and the request
	 * is sent without waiting for it. Unlike never takes the count below 0, so a count of 0 stays
	 * 0.
	 */
	private synchronized void updateLike(LikeType type) {
		int likeCount = mFeedEntity.getLikes_count();
		if (type == LikeType.Like) {
			likeCount++;
			like(pid);
			// A LikeEntity for the signed-in user is built from login data and put at the front of
			// the strip, where removeLike looks first.
			LikesData.LikeEntity entity = new LikesData.LikeEntity();
			entity.setAvatar(UserHelper.getLoginData().getAvatar());
			entity.setGid(UserHelper.getLoginData().getGid());
			entity.setUid(UserHelper.getUID());
			entity.setNickname(UserHelper.getLoginData().getNickname());
			likesAdapter.insertLike(entity);
		} else {
			if (likeCount > 0) {
				likeCount--;
			}
			likesAdapter.removeLike();
			unlike(pid);
		}
		mFeedEntity.setLikes_count(likeCount);
		views.tv_like.setText("" + likeCount);
	}

	private Runnable initMediaPlayerRunnable = new Runnable() {

		@Override
		public void run() {
			initMediaPlayer();
		}
	};
	/**
	 * Track length in ms, 0 until the player reports it.
	 */
	private int duration = 0;

	@Override
	public void onResponse(BaseResponse baseResp) {
		// errCode 0 closes the share dialog; any other code leaves it open.
		switch (baseResp.errCode) {
		case 0:
			DialogUtil.DismissingDialog(shareDialog);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the player at most once, and only when the work has an audio URL. prepareAsync
	 * returns at once, and the listeners below are attached before the prepared callback can be
	 * delivered to this thread.
	 */
	private void initMediaPlayer() {
		if (mediaPlayer == null && !TextUtils.isEmpty(mFeedEntity.getAudio())) {
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer
						.setDataSource(this, Uri.parse(mFeedEntity.getAudio()));
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							// Polling starts only after preparation, so getCurrentPosition and
							// getDuration are asked of a ready player.
							mHandler.postDelayed(r, 100);// 开始定时刷新进度
							duration = mediaPlayer.getDuration();
							views.tv_duration.setText(TimeUtil
									.secToMmSs(duration / 1000));
						}
					});

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// On completion the play button is deselected, so the next tap goes
							// through play() again, and the bar returns to 0.
							if(views != null) {
								views.simulater.setVisibility(View.GONE);
								views.imv_play.setSelected(false);
								views.seekbar.setProgress(0);
							}
						}
					});
		}
	}

	/**
	 * Confirm action of the send-to-teacher dialog: sends the work through DemoHelper's
	 * sendWorkMessage.
	 */
	public View.OnClickListener sendTeacherListener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            DemoHelper.getInstance().sendWorkMessage(mFeedEntity);
		}
	};
    /**
     * With no after-class info, a tap does nothing; when info.canSend() is false the purchase
     * dialog shows, otherwise the send dialog.
     */
    public View.OnClickListener clickSendTeacherListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AfterClassBuyInfo info = UserHelper.getAfterClass();
            if(info != null) {
                if(!info.canSend()) {
                    DialogShowUtil.showDialog(buyAfterClassDialog);
                } else {
                    DialogShowUtil.showDialog(sendTeacherDialog);
                }
            }
        }
    };
	private View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Selected means playing: the state flips first, then the old state picks pause or
			// play and the indicator follows the new state.
			boolean isSelector = v.isSelected();
			v.setSelected(!isSelector);
			updateSimulater(!isSelector);
			if (isSelector) {
				pause();
			} else {
				play();
			}
		}
	};

	private View.OnClickListener sendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (views == null || views.et_sendmessage == null) {
				return;
			}
			// Empty text is handled in comment(), which shows a toast instead of sending.
			String comment = views.et_sendmessage.getText().toString();
			comment(pid, comment);
		}
	};
	private View.OnClickListener likeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Same toggle as play: selected before the tap means the viewer had liked, so the tap
			// unlikes.
			boolean isSelector = v.isSelected();
			v.setSelected(!isSelector);
			if (isSelector) {
				updateLike(LikeType.Unlike);
			} else {
				updateLike(LikeType.Like);
			}
		}
	};
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing to share without work info, and nothing happens when DialogUtil.Showable
			// reports the dialog can't be shown.
			if(mFeedEntity == null || mFeedEntity.getThing_info() == null ) {
				return;
			}
			if(!DialogUtil.Showable(shareDialog)) {
				return;
			}
			ShareInfo info = ShareInfo.getWorksShareInfo(mFeedEntity);
			shareDialog.share(info);
		}
	};

	/**
	 * Response shape for posting or deleting a comment; its data carries a comment key holding an
	 * index.
	 */
	public class SendCommentData {
		CommentKey comment;

		public CommentKey getComment() {
			return comment;
		}

		public class CommentKey {
			public int index;
		}
	}

	/**
	 * ListView adapter over comments; remove finds a comment by its index field, and addData with
	 * refresh replaces the whole list.
	 */
	public class CommentAdapter extends BaseAdapter {
		List<CommentsData.CommentsEntity> comments = new ArrayList<>();

		public CommentAdapter(List<CommentsData.CommentsEntity> list) {
			if (!ListUtil.isEmpty(list)) {
				comments.addAll(list);
			}
		}

		/**
		 * Removes only the first comment whose index matches; with no match it still triggers a
		 * redraw.
		 */
		public synchronized void remove(int index) {
			if (ListUtil.isEmpty(comments)) {
				return;
			}
			for (int i = 0; i < comments.size(); ++i) {
				CommentsData.CommentsEntity entity = comments.get(i);
				if (entity.getIndex() == index) {
					comments.remove(i);
					break;
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * With isRefresh the old list is dropped, so a null or empty list leaves the adapter
		 * empty; without it items are appended.
		 */
		public void addData(List<CommentsData.CommentsEntity> list, boolean isRefresh) {
			if (isRefresh) {
				comments = new ArrayList<>();
			}
			if (!ListUtil.isEmpty(list)) {
				comments.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return !ListUtil.isEmpty(comments) ? comments.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return !ListUtil.isEmpty(comments) && position < comments.size() ? comments.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Records whether the row view is recycled rather than newly inflated.
			boolean isConvert = true;
			if (convertView == null) {
				isConvert = false;
                convertView = View.inflate(FeedDetailActivity.this,
                    R.layout.comment_item, null);
			}

			TextView nickname = (TextView) convertView
					.findViewById(R.id.nickname);
            final CommentsData.CommentsEntity item = (CommentsData.CommentsEntity) getItem(position);
			CircleImageView image = (CircleImageView) convertView
					.findViewById(R.id.avatarImageView);
			// A recycled row may still be loading the previous avatar; the request is cancelled
			// before the new one starts.
			if (isConvert) {
				ImageHelper.cancelImage(FeedDetailActivity.this, image);
			}
			// The author may be null, and then the name and avatar are not set here.
			if (item.getAuthor() != null) {
				nickname.setText(item.getAuthor().getNickname());
				ImageHelper.displayAvatar(FeedDetailActivity.this, image, item.getAuthor().getAvatar());
			}
			// Tapping the avatar opens the commenter's profile by the comment's uid.
			image.setTag(item);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    UserProfileActivity.startAction(FeedDetailActivity.this, "" + item.getUid());
				}
			});

			TextView desc = convertView.findViewById(R.id.desc);
			// Plain text is set first, then UIHelper.refreshSpannableString processes the same
			// content into the view.
			desc.setText(item.getContent());
            UIHelper.refreshSpannableString(desc, item.getContent(), FeedDetailActivity.this);
			TextView timeStr = convertView.findViewById(R.id.timestr);
			String time = TimeUtil.getTimeAgoStr(item.getTimestamp());
			timeStr.setText(time);

			return convertView;
		}
	}

	/**
	 * Horizontal strip of liker avatars backed by members; the signed-in user's own like is
	 * inserted at position 0.
	 */
	public class LikesAdapter extends RecyclerView.Adapter {

		private List<LikesData.LikeEntity> members = new ArrayList<>();
		private Context contexts = null;

		public LikesAdapter(Context contexts, List<LikesData.LikeEntity> users) {
			this.contexts = contexts;
			members = new ArrayList<>();
			if (!ListUtil.isEmpty(users)) {
				members.addAll(users);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(contexts).inflate(
					R.layout.item_comment_head, parent, false);
			// An empty anonymous subclass is used because ViewHolder is abstract; no child views
			// are cached.
			RecyclerView.ViewHolder vh = new RecyclerView.ViewHolder(v) {
			};
			return vh;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			String url = members.get(position).getAvatar();
			// The cast needs the root of item_comment_head to be a RoundedAsyncImageView.
			RoundedAsyncImageView imView = (RoundedAsyncImageView) holder.itemView;
            ImageHelper.displayAvatar(contexts, imView, url);
			imView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener keeps the bind-time position and looks it up again on click;
					// getLikeEntity returns null past the end, so a shrunk list opens no profile.
					LikesData.LikeEntity member = getLikeEntity(position);
					if (member != null) {
                        UserProfileActivity.startAction(FeedDetailActivity.this, "" + member.getUid());
					}
				}
			});
		}

		public LikesData.LikeEntity getLikeEntity(int position) {
			LikesData.LikeEntity entity = null;
			if (!ListUtil.isEmpty(members) && position < members.size()) {
				entity = members.get(position);
			}
			return entity;
		}

		@Override
		public int getItemCount() {
			return ListUtil.isEmpty(members) ? 0 : members.size();
		}

		/**
		 * Removes the signed-in user's entry: position 0 is checked first because insertLike puts
		 * it there, otherwise the list is scanned by uid. An empty list only triggers a redraw.
		 */
		public synchronized void removeLike() {
			if (!ListUtil.isEmpty(members)) {
				LikesData.LikeEntity entity = members.get(0);
				if (entity.getUid() == UserHelper.getUID()) {
					members.remove(0);
				} else {
					for (int i = 0; i < members.size(); ++i) {
						LikesData.LikeEntity entity1 = members.get(i);
						if (entity1.getUid() == UserHelper.getUID()) {
							members.remove(i);
						}
					}
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * The newest like goes to the front.
		 */
		public synchronized void insertLike(LikesData.LikeEntity member) {
			if (members == null) {
				members = new ArrayList<>();
			}
			members.add(0, member);
			notifyDataSetChanged();
		}

		/**
		 * A refresh replaces the list and accepts null or empty input; the append path calls
		 * addAll directly, so it needs a non-null list.
		 */
		public void addData(List<LikesData.LikeEntity> allLikes, boolean isRefresh) {
			if (isRefresh) {
				members = new ArrayList<>();
				if (!ListUtil.isEmpty(allLikes)) {
					members.addAll(allLikes);
				}
			} else {
				members.addAll(allLikes);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Filled by GetViewUtils.CreateViewByHolder in onCreate; initUI and the other methods read the
	 * page's views through these fields.
	 */
	public class Views {
		TextView tv_name, tv_time_ago, tv_like, tv_score, tv_duration,
				tv_pv, tv_ranking, tv_current;
		ImageView imv_exp_level, imv_play, img_no_comment,imvBG;
        CircleImageView imv_avatar;
		RoundedAsyncImageView imv_cover;
		SeekBar seekbar;
		ListView lv_comments;
		MusicIndicator simulater;
		TextView tv_like_tips;
		TextView tv_no_comment;
		TextView tv_send_teacher;
		RecyclerView gallery_like_list;
		TextView tv_share;
		TextView btn_send;
		ImageView biaoqingBtn;
		ViewPager viewpager;
		LinearLayout page_select;
		View tool_line;
		EditText et_sendmessage;
        RelativeLayout rl_bottom;
	}

	/**
	 * Called from initUI after type is set. The extra action-bar button asks to delete a local
	 * work (type 1) and opens the report menu otherwise.
	 */
	protected void initActionbar() {
		actionBar = findViewById(R.id.actionBar);
        if(mFeedEntity != null && mFeedEntity.getThing_info() != null) {
            actionBar.setTitle(mFeedEntity.getThing_info().getName());
        }
		actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
			@Override
			public void onClickBack(View v) {
				FeedDetailActivity.this.finish();
			}

			@Override
			public void onClickExtar(View v) {
				super.onClickExtar(v);
                if(type == 1){
                    delAsk();
                }else {
                    DialogShowUtil.showDialog(menuDialog);
                }
			}
		});
        // Only local works get the delete icon and confirmation dialog; for others remindDialog
        // stays null, and onClickExtar routes by the same type.
        if (type == 1) {
            actionBar.setExtraRes(R.mipmap.icon_delete_2);
            remindDialog = new RemindDialog(this);
            remindDialog.setRemindInfo("确认删除本地作品 " + (mFeedEntity != null && mFeedEntity.getThing_info() != null ? mFeedEntity.getThing_info().getName() : "") +"吗？");
            remindDialog.setOnClickRight(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mFeedEntity != null) {
                        // Deletes the stored work by id, posts a DelWorkEvent with that id on the
                        // app bus, then closes the page.
                        FeedHelper.delete(mFeedEntity.getId());
                        EvtaTiaEnterpriseApplication.getSingleBus().post(new DelWorkEvent(mFeedEntity.getId()));
                        finish();
                    }
                }
            });
        }


	}

	RemindDialog remindDialog;
    private void delAsk(){
        DialogShowUtil.showDialog(remindDialog);
    }

	@Override
	public void finish() {
		super.finish();
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * play and pause do nothing while there is no player, for example when the work has no audio
	 * URL.
	 */
	private void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	private void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}
    /**
     * Loads the likers and replaces the strip, skipping an empty id or a local work. The int field
     * type is read here, before the local Type of the same name is declared.
     */
    private void getLikes(String id) {
        if(TextUtils.isEmpty(id) || type >= 1) {
            return;
        }
        API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if(e != null) {
                    LogUtil.dv(e.rawString);
                    if(e.data != null && e.data.getData() instanceof LikesData) {
                        likesData = (LikesData) e.data.getData();
                        allLikes = likesData.getList();
                        likesAdapter.addData(allLikes, true);
                    }
                    // The like label becomes the number of likers in the adapter, even when the
                    // response held no LikesData.
                    views.tv_like.setText("" + likesAdapter.getItemCount());
                }
            }
        });
        HashMap<String, String> param = new HashMap<>();
        param.put("id", id);
        Type type = new TypeToken<APIResult<LikesData>>(){}.getType();
        String url = "likes/works";
        // Works of type "examine" use the examine endpoints; the same switch appears in every
        // request method.
        if(mFeedEntity != null && "examine".equalsIgnoreCase(mFeedEntity.getType())) {
            url = "likes/examine";
        }
        api.get(url, param, type);
    }

    /**
     * Loads comments, sending lastId as last_id when given. The result refreshes the adapter, and
     * the empty-state image and text show whenever the list ends up empty.
     */
    private void getComments(String id, String lastId) {
        if(TextUtils.isEmpty(id) || type >= 1) {
            return;
        }
        API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if(e != null) {
                    LogUtil.dv(e.rawString);
                    if(e.data != null && e.data.getData() instanceof CommentsData) {
                        commentsData = (CommentsData) e.data.getData();
                        comments = commentsData.getComments();
                        commentAdapter.addData(comments, true);
                    }
                    if (commentAdapter.getCount() <= 0) {
                        views.img_no_comment.setVisibility(View.VISIBLE);
                        views.tv_no_comment.setVisibility(View.VISIBLE);
                    } else {
                        views.tv_no_comment.setVisibility(View.GONE);
                        views.img_no_comment.setVisibility(View.GONE);
                    }
                }
            }
        });
        HashMap<String, String> param = new HashMap<>();
        param.put("id", id);
        if(!TextUtils.isEmpty(lastId)) {
            param.put("last_id", lastId);
        }
        Type type = new TypeToken<APIResult<CommentsData>>(){}.getType();
        String url = "comments/works";
        if(mFeedEntity != null && "examine".equalsIgnoreCase(mFeedEntity.getType())) {
            url = "comments/examine";
        }
        api.get(url, param, type);
    }
    /**
     * POSTs a like; the callback only logs the raw response.
     */
    private void like(String id) {
        if(TextUtils.isEmpty(id) || type >= 1) {
            return;
        }
        API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if(e != null) {
                    LogUtil.dv(e.rawString);
                }
            }
        });
        HashMap<String, String> param = new HashMap<>();
        param.put("id", id);
        String url = "likes/works";
        if(mFeedEntity != null && "examine".equalsIgnoreCase(mFeedEntity.getType())) {
            url = "likes/examine";
        }
        api.post(url, param, API.DefaultType);
    }

    /**
     * Same endpoint as like, sent as DELETE; the callback only logs.
     */
    private void unlike(String id) {
        if(TextUtils.isEmpty(id) || type >= 1) {
            return;
        }
        API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if(e != null) {
                    LogUtil.dv(e.rawString);
                }
            }
        });
        HashMap<String, String> param = new HashMap<>();
        param.put("id", id);
        String url = "likes/works";
        if(mFeedEntity != null && "examine".equalsIgnoreCase(mFeedEntity.getType())) {
            url = "likes/examine";
        }
        api.delete(url, param, API.DefaultType);
    }

    /**
     * Entry from the send button: an empty comment shows a toast, otherwise the request starts and
     * the box is cleared at once.
     */
    private void comment(String id, String comment) {
        if(TextUtils.isEmpty(id) && type == 1) {
            return;
        }
        if(!TextUtils.isEmpty(comment)) {
            CommentsData.CommentsEntity entity = new CommentsData.CommentsEntity();
            entity.setAllow_delete(true);
            entity.setContent(comment);
            doComment(id, comment);
            views.et_sendmessage.setText("");
        } else {
            ToastUtils.show(this, "说点什么吧...");
        }
    }

    /**
     * Posts the comment; any response event dispatches update_comment, whose listener in
     * registerEvent reloads comments from the start.
     */
    private void doComment(String id, String comment) {
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(comment) || type >= 1) {
            return;
        }
        API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if(e != null) {
                    LogUtil.dv(e.rawString);
                    eventDispatcher.DispatchEvent(new Event(updateComment));
                }
            }
        });
        HashMap<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("content", comment);
        Type type = new TypeToken<APIResult<SendCommentData>>(){}.getType();
        String url = "comments/works";
        if(mFeedEntity != null && "examine".equalsIgnoreCase(mFeedEntity.getType())) {
            url = "comments/examine";
        }
        api.post(url, param, type);
    }


    /**
     * Deletes a comment by its index, sending nothing for an index of 0 or below; any response
     * event dispatches update_comment, reloading the list.
     */
    private void delComment(String id, int index) {
        if(TextUtils.isEmpty(id) || index <= 0 || type >= 1) {
            return;
        }
        API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
            @Override
            public void CallBackFunction(APIEvent<APIResult> e) {
                if(e != null) {
                    LogUtil.dv(e.rawString);
                    eventDispatcher.DispatchEvent(new Event(updateComment));
                }
            }
        });
        HashMap<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("index", "" + index);
        Type type = new TypeToken<APIResult<SendCommentData>>(){}.getType();
        String url = "comments/works";
        if(mFeedEntity != null && "examine".equalsIgnoreCase(mFeedEntity.getType())) {
            url = "comments/examine";
        }
        api.delete(url, param, type);
    }

    /**
     * Event name shared by doComment, delComment and the listener in registerEvent.
     */
    public static final String updateComment = "update_comment";
	/**
	 * Wires two listeners: update_comment reloads comments with a null lastId, replacing the list,
	 * and share_success closes the share dialog.
	 */
	private void registerEvent() {

		eventDispatcher.AddEventListener(updateComment, new ICallBack() {
			@Override
			public void CallBackFunction(Object e) {
				getComments(pid, null);
			}
		});

		AddEventListener("share_success", new ICallBack() {
			@Override
			public void CallBackFunction(Object e) {
                DialogUtil.DismissingDialog(shareDialog);
			}
		});
	}
}
