/*
 * Binds a list of forum posts to reusable row views, and handles the clicks, voice playback and
 * media shown inside those rows. getView reads each Post and picks a layout: advertisement, pinned
 * (only the title shows), or normal. A normal row can show image tiles with an audio clip, up to
 * three vote options, or a video. Its header and content are filled from JSON strings carried on
 * the post. Audio playback is shared by the whole adapter: one MediaPlayer, the path now playing,
 * and two row positions that refreshAnim uses to stop the speaker animation on rows still on
 * screen. setListView must be called before any refresh, because refreshAnim reads listView.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.ClickSpanUtil;
import com.drabeno.util.DateUtil;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.GifUtil;
import com.drabeno.util.IOUtil;
import com.drabeno.util.StringUtil;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.util.activity.ActivityTools;
import com.drabeno.widget.FlowLayout;
import com.drabeno.widget.PostTitleTextView;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandCommonWebView;
import com.fendato.magicwand_X.activity.post.ba.MagicWandPostDetail;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * A row's click can flip post.isClick and write it back through setItem, so a visited post is
 * drawn in the read colour the next time its row is bound.
 */
public class MagicWandPostListAdaper extends BasicAdapter {
    /**
     * Used for inflating, resources, toasts, starting activities, and runOnUiThread in
     * refreshAnim.
     */
    private Activity activity;
    /**
     * Side of each square image or vote tile. It is computed once in the constructor, so the tiles
     * do not follow later changes in screen size.
     */
    private int iv_width;
    /**
     * Width of the advertisement cover image, which getView draws at a height of half this width.
     */
    private int iv_width_adv;
    private DisplayMetrics dm;
    /**
     * Null until setListView is called, and refreshAnim reads it without a null check.
     */
    private ListView listView;
    /**
     * At most one player at a time: playAudio and stopAudio both release the old instance before
     * it is replaced or cleared.
     */
    public MediaPlayer mediaPlayer;
    /**
     * The path of the clip now playing. playAudio compares against it so that tapping the same
     * clip again stops it instead of restarting it.
     */
    private String currentAudioPath;
    /**
     * Position of the row whose audio was started last, or -1 if none. A new voice tap refreshes
     * that row first so its animation stops.
     */
    private int lastTimeposition = -1;
    /**
     * Position recorded by the most recent voice tap. stopAudio uses it to stop that row's
     * animation.
     */
    private int currTimeposition = -1;

    public MagicWandPostListAdaper(Activity activity) {
        this.activity = activity;
        this.dm = DimensionUtility.getDm(activity);
        // Splits the screen width, less 44 dp of margins (24 dp plus 20 dp), into three tiles. For
        // example, 1080 px at density 3 gives (1080 - 72 - 60) / 3 = 316 px.
        iv_width = (int) ((this.dm.widthPixels - 24 * this.dm.density - 20 * this.dm.density) / 3);
        // For example, 1080 px at density 3 gives 1080 - 60 = 1020 px.
        iv_width_adv = (int) (this.dm.widthPixels - 20 * this.dm.density);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * View holder stored in the row's tag, so a recycled row reuses these lookups instead of
     * calling findViewById on every bind.
     */
    class Init {
        public TextView tv_post_comment;
        public ImageView iv_game_cover;
        TextView tv_view;
        public ImageView iv_game_spread;
        public TextView tv_post_introduce;
        LinearLayout ll_item_select_click;
        FlowLayout ll_post_img_box;
        public LinearLayout ll_voice_box;
        public ImageView iv_voice_tip;
        public TextView tv_voice_time;
        PostTitleTextView tv_post_des;
        public ImageView iv_head_image;
        public TextView tv_time;
        public Button bt_game_download;
        LinearLayout ll_head_user;
        JCVideoPlayerStandard ll_post_video_box;
        public TextView tv_is_del;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each branch below sets visibility, text and listeners again, because a recycled row
        // still holds whatever the previous post put there.
        final Post post = (Post) getItem(position);
        final Init init;
        // A new row is inflated and its child views are looked up once; a recycled row gets them
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_post_detail_list, null);
            init = new Init();
            init.ll_item_select_click = (LinearLayout) convertView.findViewById(R.id.ll_item_select_click);
            init.iv_head_image = (ImageView) convertView.findViewById(R.id.iv_head_image);
            init.tv_view = (TextView) convertView.findViewById(R.id.tv_view);
            init.iv_game_spread = (ImageView) convertView.findViewById(R.id.iv_game_spread);
            init.tv_post_comment = (TextView) convertView.findViewById(R.id.tv_post_comment);
            init.bt_game_download = (Button) convertView.findViewById(R.id.bt_game_download);
            init.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            init.tv_post_des = (PostTitleTextView) convertView.findViewById(R.id.tv_post_des);
            init.tv_post_introduce = (TextView) convertView.findViewById(R.id.tv_post_introduce);
            init.ll_post_img_box = (FlowLayout) convertView.findViewById(R.id.ll_post_img_box);
            init.ll_voice_box = (LinearLayout) convertView.findViewById(R.id.ll_voice_box);
            init.iv_voice_tip = (ImageView) convertView.findViewById(R.id.iv_voice_tip);
            init.tv_voice_time = (TextView) convertView.findViewById(R.id.tv_voice_time);
            init.iv_game_cover = (ImageView) convertView.findViewById(R.id.iv_game_cover);
            init.tv_is_del = (TextView) convertView.findViewById(R.id.tv_is_del);
            init.ll_head_user = (LinearLayout) convertView.findViewById(R.id.ll_head_user);
            init.ll_post_video_box = (JCVideoPlayerStandard) convertView.findViewById(R.id.ll_post_video_box);
            convertView.setTag(init);
        } else {
            init = (Init) convertView.getTag();
        }

        // A post that was opened before gets the first colour for its title and body; any other
        // post gets the second.
        if (post.isClick) {
            init.tv_post_des.setTextColors(R.color.cabaeb2);
            init.tv_post_introduce.setTextColor(activity.getResources().getColor(R.color.cabaeb2));
        } else {
            init.tv_post_des.setTextColors(R.color.c000000);
            init.tv_post_introduce.setTextColor(activity.getResources().getColor(R.color.c000000));
        }
        // AD
        if (post.isAd > 0) {
            // For an advertisement the pba_ fields are copied into pt_title and pt_ctime, which
            // changes the Post itself, so the shared title and time code below shows the ad's
            // values.
            init.iv_game_spread.setVisibility(View.VISIBLE);
            init.tv_post_comment.setVisibility(View.GONE);
            init.bt_game_download.setVisibility(View.VISIBLE);
            init.iv_game_cover.setVisibility(View.VISIBLE);
            post.pt_title = post.pba_title;
            post.pt_ctime = post.pba_ctime;
            init.bt_game_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", post.pt_title);
                    bundle.putString("url", post.pba_url);
                    ActivityTools.startActivity(activity,
                            MagicWandCommonWebView.class, bundle);
                }
            });
            // The cover is drawn at a 2:1 ratio to match the 600x300 size asked for in the image
            // URL. For example, a width of 1020 gives a height of 510.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) init.iv_game_cover.getLayoutParams();
            params.width = iv_width_adv;
            params.height = iv_width_adv * 300 / 600;
            init.iv_game_cover.setLayoutParams(params);
            Tools.setImageViewUrl(activity, post.pba_pic + "&h=300&w=600", init.iv_game_cover);
            Tools.setImageViewUrl(activity, post.pba_adv_logo, init.iv_head_image);
            init.tv_view.setText(post.pba_adv_name);
            init.ll_item_select_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(post.pba_url);
                    intent.setData(content_url);
                    activity.startActivity(intent);
                }
            });
            // Views are recycled, so everything a normal row may have set is reset here: image
            // tiles are removed, the header click listeners are dropped, the header is shown and
            // the video, voice box and deleted tag are hidden.
            init.ll_post_img_box.setVisibility(View.GONE);
            init.ll_post_img_box.removeAllViews();
            init.iv_head_image.setOnClickListener(null);
            init.tv_view.setOnClickListener(null);
            init.ll_post_video_box.setVisibility(View.GONE);
            init.ll_voice_box.setVisibility(View.GONE);
            init.ll_voice_box.setOnClickListener(null);
            init.tv_is_del.setVisibility(View.GONE);
            init.ll_head_user.setVisibility(View.VISIBLE);
        } else {
            // Normal and pinned posts hide the ad views, and the whole row opens the post detail
            // unless the post is marked deleted.
            init.iv_game_spread.setVisibility(View.GONE);
            init.tv_post_comment.setVisibility(View.VISIBLE);
            init.bt_game_download.setVisibility(View.GONE);
            init.iv_game_cover.setVisibility(View.GONE);
            init.ll_item_select_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A deleted post (pt_isdel > 0) only shows a toast. Otherwise the read flag is
                    // set in memory and saved before the detail screen opens.
                    if (post.pt_isdel <= 0) {
                        post.isClick = true;
                        setItem(post, position);
                        // commit writes synchronously. A missing ub_id falls back to "0", so for
                        // user "12" and post 345 the key is "12_post_id_345".
                        SharedPreferences.Editor edit = MagicWandApplication.sp.edit();
                        edit.putBoolean(MagicWandApplication.sp.getString("ub_id", "0") + "_post_id_" + post.pt_id, true);
                        edit.commit();
                        ActivityCommonDataProcess.startPostDetail(post.pt_id, activity);
                    } else {
                        new ToastMakeText(activity).toast("该帖已删除！");
                    }
                }
            });
            /**
             * post.pt_istop 置顶状态
             */
            if (post.pt_istop <= 0) {
                // Only non-pinned rows show the publisher header, the deleted tag and the reply
                // count.
                init.ll_head_user.setVisibility(View.VISIBLE);
                /**
                 * post.pt_isdel 删除状态
                 */
                init.tv_is_del.setVisibility(post.pt_isdel > 0 ? View.VISIBLE : View.GONE);
                init.tv_post_comment.setText(post.pt_reply_count + "");
                try {
                    // post.publisher holds the publisher JSON as bytes. One listener, sharing the
                    // parsed Friend, is attached to both the avatar and the name, and either opens
                    // that user.
                    JSONObject publisher_response = new Response(new String(post.publisher)).asJSONObject();
                    final Friend friend = new Friend(publisher_response);
                    Tools.setImageViewUrl(activity, friend.avatar, init.iv_head_image);
                    init.tv_view.setText(friend.getUser());
                    View.OnClickListener startUser = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCommonDataProcess.startFriend(friend.ub_id, activity);
                        }
                    };
                    init.iv_head_image.setOnClickListener(startUser);
                    init.tv_view.setOnClickListener(startUser);
                } catch (DrabenoException e) {
                    // If the publisher cannot be parsed, the name, avatar and header listeners are
                    // cleared, so the row does not keep another user's header from a recycled
                    // view.
                    init.tv_view.setText("");
                    init.tv_view.setOnClickListener(null);
                    init.iv_head_image.setOnClickListener(null);
                    Tools.setImageViewUrl(activity, null, init.iv_head_image);
                    e.printStackTrace();
                }
            } else {
                // A pinned row hides the header, body and all media. Only the title stays, and the
                // time and attachment code below is skipped because it needs pt_istop <= 0.
                init.ll_head_user.setVisibility(View.GONE);
                init.tv_post_introduce.setVisibility(View.GONE);
                init.ll_voice_box.setVisibility(View.GONE);
                init.ll_post_img_box.setVisibility(View.GONE);
                init.ll_post_video_box.setVisibility(View.GONE);
                init.tv_is_del.setVisibility(View.GONE);
            }
        }
        /**
         * 帖子主标题文字
         */
        if (FieldVal.value(post.pt_title).equals("")) {
            // This runs for every kind of row. An empty or missing title hides the title view;
            // otherwise addPostSign adds the post's markers after the text.
            init.tv_post_des.setVisibility(View.GONE);
        } else {
            init.tv_post_des.setVisibility(View.VISIBLE);
            init.tv_post_des.setText(post.pt_title);
            init.tv_post_des.addPostSign(post);
        }

        /**
         * 发帖时间
         */
        if (post.pt_istop <= 0) {
            // pt_ctime is in seconds. For example, 1500000000 s becomes 1500000000000 ms.
            init.tv_time.setText(DateUtil.getShortTime(post.pt_ctime * 1000L));
            // 正文内容
            if (FieldVal.value(post.pt_content).equals("")) {
                // An empty body hides the view. Otherwise the body is shown with expression spans,
                // and clickable mentions are added when at_user is not empty.
                init.tv_post_introduce.setVisibility(View.GONE);
            } else {
                init.tv_post_introduce.setVisibility(View.VISIBLE);
                // Each mention in at_user is matched as "@name" in the body, and
                // setKeywordClickable returns the text with that match made clickable. Each loop
                // therefore builds on the result of the one before.
                SpannableString result = Tools.getExpressionString(activity, new SpannableString(post.pt_content));
                if (!FieldVal.value(post.at_user).equals("")) {
                    try {
                        // If the mention JSON fails to parse, the loop stops early, but the text
                        // built so far is still set below.
                        JSONArray at_user = new Response(post.at_user).asJSONArray();
                        for (int i = 0; i < at_user.length(); i++) {
                            final Friend at_friend = new Friend(at_user.getJSONObject(i));
                            // The user name is quoted, so it is matched as literal text.
                            Pattern p1 = Pattern.compile("@" + Pattern.quote(at_friend.getUser()));
                            // ub_id is copied into a final local so each span's listener opens the
                            // user it matched.
                            final int ub_id = at_friend.ub_id;
                            result = setKeywordClickable(init.tv_post_introduce, result, p1, R.color.c3768B2, new ClickSpanUtil.OnSpanClickListener() {
                                @Override
                                public void spanClickListener(Object obj) {
                                    ActivityCommonDataProcess.startFriend(ub_id, activity);
                                }
                            });
                        }
                    } catch (DrabenoException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                    }
                }
                // 设置正文内容,
                init.tv_post_introduce.setText(result);
                // Clears any compound drawables a recycled row may still carry.
                init.tv_post_introduce.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Without LinkMovementMethod the TextView would not send taps to the clickable
                // mention spans.
                init.tv_post_introduce.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Attachments are drawn only for non-ad posts. The image box, voice box and video are
            // first reset to hidden and empty, then the post type chooses what to show.
            if (post.isAd <= 0) {
                init.ll_post_img_box.setVisibility(View.GONE);
                init.ll_post_img_box.removeAllViews();
                // Sets 6 dp gaps both horizontally and vertically, for example 18 px at density 3.
                init.ll_post_img_box.setSpacing((int) (6 * dm.density), (int) (6 * dm.density));
                init.ll_voice_box.setVisibility(View.GONE);
                // 视频
                init.ll_post_video_box.setVisibility(View.GONE);
                // 图片
                if (post.pt_type == 0) {
                    // Type 0: pt_attach is a JSON object that may hold both an image list and an
                    // audio clip, and each is shown on its own. An image error does not stop the
                    // audio from being read.
                    try {
                        Response response = new Response(new String(post.pt_attach));
                        JSONObject attach = response.asJSONObject();
                        if (attach != null) {
                            try {
                                // A key that is missing and a key that is JSON null are both
                                // treated as no images.
                                if (attach.has("pt_attach_images") && !attach.isNull("pt_attach_images")) {
                                    JSONArray images = attach.getJSONArray("pt_attach_images");
                                    final String[] imgs = new String[(images.length())];
                                    for (int i = 0; i < images.length(); i++) {
                                        imgs[i] = images.getString(i);
                                    }
                                    _imgAttachBox(init.ll_post_img_box, imgs, post.pt_id);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // The voice box is shown only when the audio object has both audio_url
                            // and audio_length. If either is missing, getString or getInt throws
                            // and the box stays hidden.
                            if (attach != null && attach.has("pt_attach_audio") && !attach.isNull("pt_attach_audio")) {
                                JSONObject jobObj = attach.getJSONObject("pt_attach_audio");
                                final String audio_url = jobObj.getString("audio_url");
                                final int audio_length = jobObj.getInt("audio_length");
                                init.ll_voice_box.setVisibility(View.VISIBLE);
                                // Captured so the click handler can reach this row's speaker icon.
                                final Init voiceInit = init;
                                init.ll_voice_box.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View vv) {
                                        // The stored position is the adapter position plus 2, and
                                        // refreshAnim turns it into a child index. For example,
                                        // position 5 is stored as 7; with first visible position
                                        // 3, that is child index 4.
                                        currTimeposition = position + 2;
                                        // Stops the animation of the row started last, so at most
                                        // one speaker icon animates at a time.
                                        if (lastTimeposition != -1) {
                                            refreshAnim(lastTimeposition);
                                        }
                                        if (!Tools.checkNetWorkStatus(context)) {
                                            Tools.showNetWorkErrorMsg(context);
                                        } else {
                                            // The animation is taken from the icon's background at
                                            // tap time. The clip is downloaded or read from cache,
                                            // then passed to playAudio in the completion callback.
                                            final AnimationDrawable anim = (AnimationDrawable) voiceInit.iv_voice_tip.getBackground();
                                            IOUtil.downloadAndCacheFile(audio_url, false, new IOUtil.CacheCompleteListener() {
                                                @Override
                                                public void onCacheComplete(String filePath, boolean isTimeout, String eroorMsg, Object tag) {
                                                    playAudio(filePath, anim);
                                                }
                                            });
                                        }
                                    }
                                });
                                // audio_length is in milliseconds and is cut down to whole
                                // seconds. For example, 4500 shows as 4".
                                init.tv_voice_time.setText(audio_length / 1000 + "\"");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (DrabenoException e) {
                    }
                } else if (post.pt_type == 1) {
                    try {
                        // Type 1: posts_votes holds a JSON array of vote options, and at most the
                        // first three are drawn as tiles with picture, name, count and a number
                        // starting at 1.
                        JSONArray votes = new Response(new String(post.posts_votes)).asJSONArray();
                        if (votes != null && votes.length() > 0) {
                            // The count is min(length, 3), so an array of 5 gives 3 tiles and an
                            // array of 2 gives 2.
                            String[] imgs = new String[votes.length() > 3 ? 3 : votes.length()];
                            init.ll_post_img_box.setVisibility(View.VISIBLE);
                            for (int i = 0; i < (votes.length() > 3 ? 3 : votes.length()); i++) {
                                JSONObject jo = votes.getJSONObject(i);
                                LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(iv_width, iv_width);
                                android.widget.RelativeLayout.LayoutParams paramsR = new android.widget.RelativeLayout.LayoutParams(iv_width, iv_width);
                                imgs[i] = jo.getString("pv_pic");
                                View views = inflater.inflate(R.layout.list_image_item_vote, null);
                                ImageView iv_img = (ImageView) views
                                        .findViewById(R.id.iv_img);
                                final TextView tv_vote_des = (TextView) views.findViewById(R.id.tv_vote_des);
                                final TextView tv_vote_count = (TextView) views.findViewById(R.id.tv_vote_count);
                                final TextView tv_index = (TextView) views.findViewById(R.id.tv_index);
                                final LinearLayout ll_vote_item = (LinearLayout) views.findViewById(R.id.ll_vote_item);

                                iv_img.setLayoutParams(paramsR);
                                Tools.setImageViewUrl(activity, imgs[i], iv_img);
                                iv_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                // Options with no votes get the first background colour, and
                                // options with any votes get the second.
                                int pv_count = jo.getInt("pv_count");
                                if (pv_count <= 0) {
                                    ll_vote_item.setBackgroundColor(activity.getResources().getColor(R.color.c501c1c1c));
                                } else {
                                    ll_vote_item.setBackgroundColor(activity.getResources().getColor(R.color.c503385ff));
                                }
                                tv_vote_count.setText(pv_count + "");
                                tv_vote_des.setText(jo.getString("pv_name") + "");
                                tv_index.setText((i + 1) + "");
                                parmas.gravity = Gravity.LEFT;
                                views.setLayoutParams(parmas);
                                init.ll_post_img_box.addView(views);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (DrabenoException e) {
                        e.printStackTrace();
                    }
                } else if (post.pt_type == 2) {
                    // Type 2: the video player is shown first, then parseVideo fills it from
                    // pt_attach.
                    init.ll_post_video_box.setVisibility(View.VISIBLE);
                    Response response = new Response(new String(post.pt_attach));

                    try {
                        JSONObject attach = response.asJSONObject();
                        parseVideo(attach, init, post, position);
                    } catch (DrabenoException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Adds up to three image tiles to the box. A GIF URL is inflated from the GIF layout and
     * decoded after GifUtil has loaded it; any other URL goes to a plain ImageView. Tapping a tile
     * passes its URL and the post id to the hosting activity.
     */
    private void _imgAttachBox(FlowLayout ll_post_img_box, final String[] imgs, final long pt_id) {
        ll_post_img_box.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(iv_width, iv_width);
        android.widget.RelativeLayout.LayoutParams paramsR = new android.widget.RelativeLayout.LayoutParams(iv_width, iv_width);
        // The loop runs min(imgs.length, 3) times, so more images are not drawn. The click
        // listener still holds the full array.
        for (int i = 0; i < (imgs.length > 3 ? 3 : imgs.length); i++) {
            final int index = i;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MagicWandPostDetail) activity).getAllPostPicurl(imgs[index], pt_id);
                }
            };
            View view;
            if (StringUtil.isGif(imgs[i])) {
                view = inflater.inflate(R.layout.list_image_item_gif, null);
                final GifImageView iv_gif = (GifImageView) view.findViewById(R.id.iv_img);
                final android.widget.RelativeLayout.LayoutParams paramsR_tmp = paramsR;
                // The GIF is decoded from the value that onUpdateDone receives. The tile size is
                // only applied once decoding works, and a failed download shows a toast.
                GifUtil.loadGif(imgs[i], new DrabenoManager_I.OnAsynUpdateListener() {
                    @Override
                    public void OnAsynRequestFail(String url, String errorMsg) {
                        new ToastMakeText(activity).toast("下载图片失败");
                    }

                    @Override
                    public void onUpdateDone(String id) {
                        try {
                            GifDrawable gifFrom = new GifDrawable(id);
                            iv_gif.setImageDrawable(gifFrom);
                            iv_gif.setLayoutParams(paramsR_tmp);
                        } catch (IOException e) {
                        }
                    }
                });
                iv_gif.setOnClickListener(onClickListener);
            } else {
                view = inflater.inflate(R.layout.list_image_item, null);
                ImageView iv = (ImageView) view.findViewById(R.id.iv_img);
                iv.setLayoutParams(paramsR);
                Tools.setImageViewUrl(activity, imgs[i], iv);
                iv.setOnClickListener(onClickListener);
            }
            // The same LayoutParams object is reused for every tile in this box.
            parmas.gravity = Gravity.LEFT;
            view.setLayoutParams(parmas);
            ll_post_img_box.addView(view);
        }
    }
    /**
     * Toggles playback. A repeat of the current path stops it, a new path replaces any current
     * player, and a null or empty path only shows a toast.
     */
    private void playAudio(String audioPath, AnimationDrawable anim) {
        if (audioPath != null && !audioPath.equals("")) {
            if (audioPath.equals(currentAudioPath)) {
                stopAudio();
            } else {
                try {
                    // The old player is stopped and released before a new one is made, so two
                    // clips never play at the same time.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(audioPath);
                    // prepare blocks until the local file is ready; start would fail if called
                    // before it.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // Set only after start succeeds. If a step above throws, currentAudioPath
                    // keeps its old value.
                    currentAudioPath = audioPath;
                    if (!anim.isRunning())
                        anim.start();
                    // When a clip ends on its own, stopAudio clears the path and stops the row's
                    // animation, so the next tap plays the clip again.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopAudio();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when playback failed, so the next voice tap will refresh this row.
                lastTimeposition = currTimeposition;
            }
        } else {
            new ToastMakeText(activity).toast("无法播放!");
        }
    }
    /**
     * Releases the player, forgets the current path so the same clip can be started again, and
     * stops the animation of the last tapped row.
     */
    public void stopAudio() {
        currentAudioPath = null;
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshAnim(currTimeposition);
    }
    /**
     * Stops the speaker animation of the list child at the given position, if that row is on
     * screen and its voice box is visible. Nothing happens when the row has scrolled away, because
     * its index is out of range.
     */
    public void refreshAnim(final int position) {
        // The work is posted to the UI thread, so callers may call this from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                /**
                 * 强制刷新第几项
                 */
                int firstVisibleItemIndex = listView.getFirstVisiblePosition();
                // Turns the position into an index among the visible children. For example,
                // position 7 with first visible position 3 gives child 4.
                int ii = position - firstVisibleItemIndex;
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (i == ii) {
                        View v = listView.getChildAt(i);
                        if (v != null) {
                            try {
                                LinearLayout post_voice_bg = (LinearLayout) v.findViewById(R.id.ll_voice_box);
                                if (post_voice_bg.getVisibility() == View.VISIBLE) {
                                    ImageView iv_my_voice_sign = (ImageView) v.findViewById(R.id.iv_voice_tip);
                                    AnimationDrawable animPlay = (AnimationDrawable) iv_my_voice_sign.getBackground();
                                    // The animation is stopped only if it is running, then a fixed
                                    // frame is chosen so the icon shows a still image.
                                    if (animPlay != null && animPlay.isRunning()) {
                                        animPlay.stop();
                                        /**
                                         * 更改动画最后一帧为播放位置
                                         */
                                        animPlay.selectDrawable(3);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * 解析视频
     *
     * @param attach
     * @param init
     * @param post
     * @param position
     */
    private void parseVideo(JSONObject attach, Init init, final Post post, final int position) {
        // The URL and thumbnail start empty, so a missing or broken pt_attach_video leaves the
        // player without a source.
        String video_url = "";
        String video_pic = "";
        if (attach != null) {
            try {
                if (attach.has("pt_attach_video") && !attach.isNull("pt_attach_video")) {
                    JSONObject jobObj = attach.getJSONObject("pt_attach_video");
                    video_url = jobObj.getString("video_url");
                    video_pic = jobObj.getString("video_pic");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only when a URL was found are the size, thumbnail and source set.
        if (!video_url.equals("")) {
            LinearLayout.LayoutParams parames = (LinearLayout.LayoutParams) init.ll_post_video_box.getLayoutParams();
            // The player is the screen width less 80 dp, at 4:3. For example, if 80 dp is 240 px
            // on a 1080 px screen, the width is 840 and the height 630.
            parames.width = dm.widthPixels - DimensionUtility.dip2px(activity, 80);
            parames.height = parames.width * 3 / 4;
            init.ll_post_video_box.setLayoutParams(parames);
            Tools.setImageViewUrl(activity, video_pic, init.ll_post_video_box.thumbImageView);
            init.ll_post_video_box.setUp(video_url, "");
        }
    }
}
