/*
 * Embeds one LinkFragment as a child page pointed at a page on the configured application host.
 * initData builds its "config" argument as a JSON object with a "link" key plus an id of 0, passes
 * on this fragment's visibility and refresher, and adds it to the cur_content container.
 */
package net.taldelia.app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import b3.AppConfig;

import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdelements.fragment.LinkFragment;

import net.taldelia.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleLinkFragment extends BaseFragment {
    @Override
    public void initParams(Bundle savedInstanceState) {

    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_single_link;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
       LinkFragment fragment = new LinkFragment();
        JSONObject jsonObject = new JSONObject();
        try {
            // The host is read from AppConfig each time initData runs, so the address follows the
            // host configured at that moment.
            jsonObject.put("link", "https://" + AppConfig.getInstance().getHost()
            +"/NRpaisss/zq-list.html");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("config", jsonObject.toString());
        bundle.putInt("id", 0);
        fragment.setArguments(bundle);
        fragment.setPageVisible(isPageVisible());
        fragment.setProgramRefresher(programRefresher);
        // Adding through the child manager ties the embedded page to this fragment's lifecycle.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.cur_content, fragment);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }
}
