/*
 * Shows a pull-to-refresh list of new themes and opens PreviewActivity with the theme that was
 * tapped, following the same flow as HotFragment but calling CallShowApi.getNewThemes. The first
 * request is sent from onCreateView and later ones from onRefresh. Both are answered by the one
 * themesObserver, which fills or extends the adapter, or falls back to the bundled xuancai.json
 * themes when the list is still empty. Disposables go into requests and are cleared when the view
 * is destroyed, and isLoading and start are shared between onRefresh and the callbacks.
 */
package com.example.telshow.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dingmouren.layoutmanagergroup.skidright.SkidRightLayoutManager;
import com.example.telshow.R;
import com.example.telshow.bean.Response;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.myads.MyTextViewAdsLoader;
import com.example.telshow.network.CallShowApi;
import com.example.telshow.util.UmengCreator;
import com.example.telshow.view.activity.PreviewActivity;
import com.example.telshow.view.adapter.MyThemeAdapter;
import com.google.gson.Gson;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class NewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView themeRecyclerView;
    private MyThemeAdapter themeAdapter;
    private RelativeLayout rltProgress;
    /**
     * True from onRefresh until the observer reports back; pulls made in between are ignored.
     */
    private boolean isLoading;
    // Requests still pending when the view goes; disposed so no callback reaches a detached fragment.
    private final CompositeDisposable requests = new CompositeDisposable();
    /**
     * Page offset: at 0 onSuccess replaces the list, and otherwise it appends.
     */
    private int start = 0;
    /**
     * A reply shorter than this marks the last page.
     */
    private int limit = 20;


    private boolean isPause;//fragment是否处于暂停状态

    private MyTextViewAdsLoader textViewAdsLoader;

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every row is rebound only when returning from a pause, not on the first resume after
        // creation.
        if(isPause) {
            isPause = false;
            themeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() rather than dispose() keeps the container usable for a view rebuilt on this same
        // fragment instance.
        requests.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_hot layout and its view ids.
        View view = inflater.inflate(R.layout.fragment_hot, null);
        swipeRefreshLayout = view.findViewById(R.id.main_theme_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        themeRecyclerView = view.findViewById(R.id.main_theme_recyclerView);
        themeRecyclerView.setLayoutManager(new SkidRightLayoutManager(1.8f,1.05f));
        rltProgress = view.findViewById(R.id.rlt_progress);
        themeAdapter = new MyThemeAdapter(getActivity());
        themeAdapter.setListener(new MyThemeAdapter.MyThemeItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The tapped position indexes the adapter's list, and the Theme is passed as a
                // Serializable under the key "theme".
                bundle.putSerializable("theme", themeAdapter.getData().get(position));
                intent.putExtras(bundle);
                intent.setClass(getActivity(), PreviewActivity.class);
                startActivity(intent);

            }
        });
        themeRecyclerView.setAdapter(themeAdapter);
        CallShowApi.getInstance().getNewThemes(themesObserver);
        return view;
    }

    SingleObserver<Response<ThemeData>> themesObserver = new SingleObserver<Response<ThemeData>>() {
        @Override
        public void onSubscribe(Disposable d) {
            // Stored so that a reply still pending when the view is destroyed is disposed.
            requests.add(d);
        }

        @Override
        public void onSuccess(Response<ThemeData> themeDataResponse) {
            // Cleared first so that the next pull-to-refresh is accepted.
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);

            if (rltProgress != null) {
                if (rltProgress.getVisibility() != View.GONE) {
                    rltProgress.setVisibility(View.GONE);
                }
            }

            List<ThemeData.Theme> theme_list = themeDataResponse.getData().getThemeList();

            // A reply of 0 themes changes nothing. At start 0, a reply of 8 themes replaces the
            // list, and since 8 is under limit 20, load-more ends.
            if (theme_list.size() > 0) {
                if(start == 0) {
                    themeAdapter.replaceData(theme_list);
                }else{
                    themeAdapter.addData(theme_list);
                }

                if (theme_list.size() < limit) {
                    themeAdapter.loadMoreEnd();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "加载失败~，请检查网络是否通畅", Toast.LENGTH_SHORT).show();

            // 列表为空时使用本地自带的主题数据
            if(themeAdapter.getData().size() <= 0) {
                ThemeData localData = new Gson().fromJson(UmengCreator.getTextFromAssets(getActivity(), "xuancai.json"), ThemeData.class);
                // A missing or empty asset list leaves the progress view and the empty list as
                // they are.
                if (localData != null && localData.getThemeList() != null && localData.getThemeList().size() > 0) {
                    if (rltProgress != null) {
                        if (rltProgress.getVisibility() != View.GONE) {
                            rltProgress.setVisibility(View.GONE);
                        }
                    }
                    themeAdapter.replaceData(localData.getThemeList());
                    // The local set is complete, so no further page is offered.
                    themeAdapter.loadMoreEnd();
                }
            }
        }
    };



    @Override
    public void onRefresh() {
        if(isLoading) return;
        isLoading = true;
        // Resets to the first page so the reply replaces the list rather than appending to it.
        start = 0;
        CallShowApi.getInstance().getNewThemes(themesObserver);
    }
}
