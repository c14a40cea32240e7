/*
 * Parses the configuration once, then picks the fragment by type, filling one Bundle as it goes.
 * Types 2 to 4 share the final setArguments. Types 1, 5 and 6 return from their own case, each
 * getting its arguments in its own way.
 */
package c2;

import android.os.Bundle;

import com.google.gson.Gson;
import com.selveno.bdarticles.fragment.ArticleFragment;
import com.selveno.bdarticles.fragment.ArticleWithElementFragment;
import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdelements.fragment.LinkFragment;
import com.selveno.bdlive.entity.Program;
import com.selveno.bdlive.fragment.OperationAnchorListFragment;
import com.selveno.bdlive.fragment.OperationChartListFragment;
import com.selveno.bdlive.fragment.ProgramListFragment;

import org.json.JSONException;
import org.json.JSONObject;

import helper.DateHelper;

/**
 * Builds the page of a page-list entry from its type and configuration (JSON): 1 a channel's articles
 * ("ids" the channel), 2 articles with the page's elements ("ids" the channel), 3 a web page ("link"),
 * 4 today's programme of a live channel ("program", "url", "auth"; a ProgramPlayer plays it), 5 a live
 * channel's chat and 6 its anchor messages ("liveId"). Any other type, or a configuration that is no JSON,
 * gives null. The pages look the same in every page style.
 */
public class PageFragmentFactory {
    public static BaseFragment create(int id, int type, String config, int style) {
        JSONObject json;
        try {
            json = new JSONObject(config);
        } catch (JSONException e) {
            // Invalid JSON returns null before the type is looked at, even for types 1 and 3,
            // which only pass the raw string on.
            return null;
        }
        Bundle args = new Bundle();
        BaseFragment fragment;
        switch (type) {
            case 1:
                args.putString("config", config);
                return ArticleFragment.newInstanceWithArgs(args);
            case 2:
                // optInt yields 0 when "ids" is missing or not a number. For example, id 3 with
                // config {"ids":7} gives the arguments id 7 and pageid 3.
                args.putInt("id", json.optInt("ids"));
                args.putInt("pageid", id);
                fragment = new ArticleWithElementFragment();
                break;
            case 3:
                args.putString("config", config);
                args.putInt("id", id);
                fragment = new LinkFragment();
                break;
            case 4:
                // optString yields the JSON text whether "program" holds an object or a string,
                // and Gson then parses that text into a Program.
                args.putSerializable("program", new Gson().fromJson(json.optString("program"), Program.class));
                args.putString("date", new DateHelper().format("yyyy-MM-dd"));
                args.putString("url", json.optString("url"));
                args.putString("auth", json.optString("auth"));
                ProgramListFragment programPage = new ProgramListFragment();
                // The page holds its ProgramPlayer as listener, and the player holds the page, so
                // the two are created and used together.
                programPage.setListener(new ProgramPlayer(programPage));
                fragment = programPage;
                break;
            case 5:
                // Types 5 and 6 take the live id through the constructor and never receive the
                // Bundle.
                return new OperationChartListFragment(json.optString("liveId"));
            case 6:
                return new OperationAnchorListFragment(json.optString("liveId"));
            default:
                return null;
        }
        // Only types 2, 3 and 4 reach this point.
        fragment.setArguments(args);
        return fragment;
    }
}
