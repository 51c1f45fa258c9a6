/*
 * Fragment listing recommended topics in a pull-to-refresh grid backed by MagicWandMenuAdapter.
 * initView either fetches the topic list on a worker thread (myThread) or, when offline, reads a
 * cached list from SQLite; both paths end with a VALUE message that hands the list to the adapter.
 * Tapping an item fetches its detail on another worker thread and routes on the "is_img" field to
 * one of two detail activities. Worker threads only assign list and send messages or
 * postLoadFailed; all view and dialog work happens in myHandler on the main thread.
 */
package com.fendato.magicwand_X.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drabeno.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.MagicWandMenuAdapter;
import com.fendato.magicwand_X.data.MagicWandTopicListData;
import com.fendato.magicwand_X.db.MySQLiteStatement;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MagicWandRecommend extends Fragment implements View.OnClickListener {
  /**
   * Message codes dispatched in myHandler's switch; each must stay distinct.
   */
  private final static int INTENT = 2;
  private final static int VALUE = 0;
  private final static int TUPIAN = 3;
  private final static int WANGZI = 4;
  private View view;
  private PullToRefreshGridView gridview;
  private MagicWandMenuAdapter adapter;
  /**
   * Given to the adapter at construction, then replaced wholesale by the network or cache load
   * before each VALUE message.
   */
  private List<MagicWandTopicListData> list = new ArrayList<MagicWandTopicListData>();
  private String sort = "recommendation";
  private Dialog dialog;
  AdapterView.OnItemClickListener itemclik = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
      // Offline taps only show an error; the dialog opens only when a request will actually be
      // made.
      boolean wan = Tools.checkNetWorkStatus(getActivity());
      if (!wan) {
        Tools.showNetWorkErrorMsg(getActivity());
      } else {
        dialog.show();
        // The URL and tb_id are read from list at tap time on the main thread, so the worker uses
        // the tapped item even if a refresh replaces list meanwhile; with no saved token the
        // parameter is empty.
        final String str = "http://api.sample.example/index.php/index/getTopicDetail?tb_id="
            + list.get(arg2).getTb_id() + "&isTags=0&sort=recommendation&oauth_token="
            + MagicWandApplication.sp.getString("access_token", "");
        final String tb_id = list.get(arg2).getTb_id();
        new Thread(new Runnable() {
          public void run() {
            try {
              HashMap<String, String> map = MagicWandHttpCorner.getTopicDetail(str, tb_id,
                  getActivity());
              String url = map.get("content");
              String state = map.get("is_img");
              // is_img picks the route: "1" sends the content URL as TUPIAN, "2" sends the whole
              // detail map as INTENT, "3" sends the content URL as WANGZI.
              switch (Integer.parseInt(state)) {
              case 1:
                myHandler.obtainMessage(TUPIAN, url).sendToTarget();
                break;
              case 2:
                myHandler.obtainMessage(INTENT, map).sendToTarget();
                break;
              case 3:
                myHandler.obtainMessage(WANGZI, url).sendToTarget();
                break;
              }
            } catch (IOException e) {
              e.printStackTrace();
              postLoadFailed();
            } catch (JSONException e) {
              e.printStackTrace();
              postLoadFailed();
            } catch (URISyntaxException e) {
              e.printStackTrace();
              postLoadFailed();
            }
          }
        }).start();
      }
    }
  };
  PullToRefreshBase.OnRefreshListener<GridView> listener = new PullToRefreshBase.OnRefreshListener<GridView>() {
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
      boolean wan = Tools.checkNetWorkStatus(getActivity());
      if (wan) {
        // Offline refreshes end the pull indicator at once so it does not keep spinning.
        new Thread(new myThread()).start();
      } else {
        Tools.showNetWorkErrorMsg(getActivity());
        gridview.onRefreshComplete();
      }
    }
  };
  /**
   * Created with no Looper argument while the fragment is constructed on the main thread, so these
   * cases run there and may touch views.
   */
  Handler myHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case VALUE:
        // Also reached from the pull-to-refresh and offline paths, where the dialog was never
        // shown, hence the isShowing checks.
        adapter.addList(list);
        gridview.onRefreshComplete();
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
        break;
      case INTENT:
        // Fields of the detail map go out as extras; video_content is renamed to "content".
        HashMap<String, String> map = (HashMap<String, String>) msg.obj;
        Intent intent = new Intent(getActivity(), MagicWandVideoParticulars.class);
        intent.putExtra("url", map.get("url"));
        intent.putExtra("content", map.get("video_content"));
        intent.putExtra("tb_content_3", map.get("tb_content_3"));
        intent.putExtra("video_logo", map.get("video_logo"));
        startActivity(intent);
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
        break;
      // TUPIAN and WANGZI open the same activity with a "url" extra and differ only in which
      // is_img value produced them.
      case TUPIAN:
        String url = (String) msg.obj;
        Intent i = new Intent(getActivity(), MagicWandVideoWanzi.class);
        i.putExtra("url", url);
        startActivity(i);
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
        break;
      case WANGZI:
        String wanzi = (String) msg.obj;
        Intent w = new Intent(getActivity(), MagicWandVideoWanzi.class);
        w.putExtra("url", wanzi);
        startActivity(w);
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
        break;
      default:
        break;
      }

    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.magicwand_menu_fragment_cafard_recommend, null);
    // Runs immediately on the UI thread; view is already inflated, so initView can find the grid.
    getActivity().runOnUiThread(new Runnable() {
      public void run() {
        view.findViewById(R.id.magicwand_landing_run).setOnClickListener(
            new View.OnClickListener() {

              public void onClick(View v) {
                getActivity().finish();
              }
            });
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(
            R.string.tuijian));
        ViewUtils.setLayoutColor(view.findViewById(R.id.rl_background), "c21a9e9", "back");
        initView();
      }
    });
    return view;
  }

  public void initView() {
    gridview = (PullToRefreshGridView) view
        .findViewById(R.id.magicwand_menu_fragment_recommend_gridview);
    gridview.setOnRefreshListener(listener);
    gridview.setOnItemClickListener(itemclik);
    adapter = new MagicWandMenuAdapter(getActivity(), list);
    gridview.setAdapter(adapter);
    // Created before either load path, because the VALUE and failure handlers call
    // dialog.isShowing.
    dialog = Tools.showLoadingDialog(getActivity());
    boolean wan = Tools.checkNetWorkStatus(getActivity());
    if (wan) {
      dialog.show();
      new Thread(new myThread()).start();
    } else {
      MySQLiteStatement mysql = new MySQLiteStatement(getActivity());
      // Offline, the cached "recommendation" list is read synchronously and delivered through the
      // same VALUE message as a network load.
      list = mysql.queryCache1(sort);
      myHandler.obtainMessage(VALUE).sendToTarget();
    }
  }

  public void onClick(View v) {
    v.getId();
  }

  private void postLoadFailed() {
    // Called from worker threads, so the view and dialog work is posted to the main-thread
    // handler.
    myHandler.post(new Runnable() {
      public void run() {
        gridview.onRefreshComplete();
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    });
  }

  class myThread implements Runnable {
    public void run() {
      String str = "http://api.sample.example/index.php/index/getTopicList?sort=recommendation&oauth_token="
          + (MagicWandApplication.sp.getString("access_token", ""));
      try {
        // list is assigned before VALUE is sent, so the handler hands the new list to the adapter.
        list = MagicWandHttpCorner.getActionID(str, "recommendation", getActivity());
        myHandler.obtainMessage(VALUE).sendToTarget();
      } catch (IOException e) {
        e.printStackTrace();
        postLoadFailed();
      } catch (JSONException e) {
        e.printStackTrace();
        postLoadFailed();
      } catch (URISyntaxException e) {
        e.printStackTrace();
        postLoadFailed();
      }
    }
  }
}
