/*
 * Shows recommended themes in a RecyclerView with pull-to-refresh, loaded through CallShowApi. One
 * shared SingleObserver handles every request. On success it replaces the list when start is 0 and
 * appends otherwise. On failure it falls back to a bundled JSON asset if the list is still empty.
 * Each subscription is added to a CompositeDisposable that is cleared when the view is destroyed,
 * and tapping an item opens PreviewActivity with that theme.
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

/**
 * 推荐Fragment
 */
public class RecommendFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private MyTextViewAdsLoader textViewAdsLoader;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView themeRecyclerView;
    private MyThemeAdapter themeAdapter;
    private boolean isLoading;
    // Requests still pending when the view goes; disposed so no callback reaches a detached fragment.
    private final CompositeDisposable requests = new CompositeDisposable();

    /**
     * Set in onPause so onResume can tell a return from the first resume.
     */
    private boolean isPause;
    private RelativeLayout rltProgress;

    private int start = 0;
    private int limit = 20;

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;
            // Rebinds all items after a pause; the first onResume after creation skips this.
            themeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes pending requests but, unlike dispose, leaves the container usable for
        // requests from a recreated view.
        requests.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hot, null);
        swipeRefreshLayout = view.findViewById(R.id.main_theme_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        themeRecyclerView = view.findViewById(R.id.main_theme_recyclerView);

        themeRecyclerView.setLayoutManager(new SkidRightLayoutManager(1.8f, 1.05f));
        rltProgress = view.findViewById(R.id.rlt_progress);


        themeAdapter = new MyThemeAdapter(getActivity());
        themeAdapter.setListener(new MyThemeAdapter.MyThemeItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // 跳转到预览页
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // position indexes the adapter's current data list; the theme travels as a
                // Serializable extra under the key theme.
                bundle.putSerializable("theme", themeAdapter.getData().get(position));
                intent.putExtras(bundle);
                intent.setClass(getActivity(), PreviewActivity.class);
                startActivity(intent);
            }
        });

        themeRecyclerView.setAdapter(themeAdapter);

        // The first page loads as soon as the view is built; isLoading is not set on this path.
        CallShowApi.getInstance().getRecommendThemes(themesObserver);
        return view;
    }

    SingleObserver<Response<ThemeData>> themesObserver = new SingleObserver<Response<ThemeData>>() {
        @Override
        public void onSubscribe(Disposable d) {
            requests.add(d);
        }

        @Override
        public void onSuccess(Response<ThemeData> themeDataResponse) {

            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);

            if (rltProgress != null && rltProgress.getVisibility() != View.GONE) {
                rltProgress.setVisibility(View.GONE);
            }

            List<ThemeData.Theme> themeList = themeDataResponse.getData().getThemeList();
            // 如果回调成功，进行处理
            if (themeList.size() > 0) {
                // start 0 means a fresh load, as after onRefresh, so the list is replaced; any
                // other value appends a further page.
                if (start == 0) {
                    themeAdapter.replaceData(themeList);
                } else {
                    themeAdapter.addData(themeList);
                }

                // A short page ends paging: with limit 20, a response of 12 themes calls
                // loadMoreEnd, while exactly 20 leaves more loading possible.
                if (themeList.size() < limit) {
                    themeAdapter.loadMoreEnd();
                }

            }

        }

        @Override
        public void onError(Throwable throwable) {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "加载失败~，请检查网络是否通畅", Toast.LENGTH_SHORT).show();
            // The fallback runs only when nothing has been shown yet, so a failed refresh keeps
            // the themes already listed.
            if (themeAdapter.getData().size() <= 0) {
                String result = UmengCreator.getTextFromAssets(getActivity(), "xuancai.json");

                // 如果在网络错误或者没有网络时，第一次打开这个项目，则加载本地存的数据
                Gson gson = new Gson();
                ThemeData data = gson.fromJson(result, ThemeData.class);
                // The progress view is hidden only when the asset yields themes; otherwise it
                // stays as it was.
                if (data != null && data.getThemeList() != null && data.getThemeList().size() > 0) {
                    if (rltProgress != null && rltProgress.getVisibility() != View.GONE) {
                        rltProgress.setVisibility(View.GONE);
                    }
                    themeAdapter.replaceData(data.getThemeList());
                    themeAdapter.loadMoreEnd();
                }

            }

        }
    };

    @Override
    public void onRefresh() {
        if (isLoading) {
            return;
        }
        isLoading = true;

        // Resetting start makes onSuccess replace the list instead of appending.
        start = 0;
        CallShowApi.getInstance().getRecommendThemes(themesObserver);
    }

}
