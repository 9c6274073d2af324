package com.garsadex.sdk.sso;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garsadex.sdk.sso.web.WebViewSSOMonitor;
import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The controls of a screen: lists them for a recording ({"type", "viewId" or the web element's
 * "url", "codeId", "idType", "rect": [left, top, width, height] in screenshot pixels}) and finds
 * a recorded control again. A native view is named by its id, or by its index path ("#0/2/1")
 * where ids can't be trusted (React Native) or are missing.
 */
public class ViewHierarchy {
    private static final String TAG = "SSOHierarchy";

    /**
     * Which web pages count: Chromium's (Garsadex_a) or WebView's (Garsadex_b).
     */
    public static class Garsadex_a {
        public boolean Garsadex_a;
        public boolean Garsadex_b;
    }

    private Garsadex_a config = new Garsadex_a();
    private float scale = 1.0f;
    private boolean react;
    private Rect drawRect = new Rect();

    public void setConfig(Garsadex_a config) {
        this.config = config;
    }

    /**
     * The screenshot's scale to the screen.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setReactActivity(boolean isReactActivity) {
        react = isReactActivity;
    }

    /**
     * Where the screenshot's root view lies on the screen.
     */
    public void setDrawRect(Rect rect) {
        drawRect = rect;
    }

    public static Rect getScreenRect(View rootView) {
        int[] loc = new int[2];
        rootView.getLocationOnScreen(loc);
        return new Rect(loc[0], loc[1], loc[0] + rootView.getWidth(), loc[1] + rootView.getHeight());
    }

    public JSONArray listControls(View contentView, ArrayList<View> dialogViews, List<com.garsadex.sdk.sso.web.WebPage> webPages) {
        JSONArray list = new JSONArray();
        try {
            collect(contentView, "#", list);
            if (dialogViews != null) {
                for (int i = 0; i < dialogViews.size(); i++) {
                    collect(dialogViews.get(i), "#d" + i, list);
                }
            }
            for (com.garsadex.sdk.sso.web.WebPage page : webPages) {
                WebView webView = page.getWebView();
                if (webView == null) {
                    continue;
                }
                int[] loc = new int[2];
                webView.getLocationOnScreen(loc);
                float pageScale = page.scale > 0 ? page.scale : webView.getResources().getDisplayMetrics().density;
                for (com.garsadex.sdk.sso.web.WebElement element : page.elements) {
                    Rect r = element.rect;
                    JSONObject item = new JSONObject().put("type", element.getControlType()).put("web", true)
                            .put("url", com.garsadex.sdk.sso.Garsadex_o.SSOUtils.getPageUrl(page.Garsadex_a))
                            .put("codeId", element.codeId).put("idType", element.idType)
                            .put("rect", rect(loc[0] + (int) (r.left * pageScale), loc[1] + (int) (r.top * pageScale),
                                    (int) (r.width() * pageScale), (int) (r.height() * pageScale)));
                    list.put(item);
                }
            }
        } catch (JSONException e) {
            SFLogN.error(TAG, "list controls failed", e);
        }
        return list;
    }

    private void collect(View view, String path, JSONArray list) throws JSONException {
        if (view.getVisibility() != View.VISIBLE || view instanceof WebView) {
            return;
        }
        String type = typeOf(view);
        if (type != null) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            JSONObject item = new JSONObject().put("type", type).put("viewId", nameOf(view, path))
                    .put("rect", rect(loc[0], loc[1], view.getWidth(), view.getHeight()));
            if (view instanceof TextView) {
                item.put("text", String.valueOf(view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText()));
            }
            list.put(item);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), path + (path.endsWith("#") ? "" : "/") + i, list);
            }
        }
    }

    private JSONArray rect(int screenX, int screenY, int width, int height) {
        return new JSONArray().put((int) ((screenX - drawRect.left) * scale)).put((int) ((screenY - drawRect.top) * scale))
                .put((int) (width * scale)).put((int) (height * scale));
    }

    private static String typeOf(View view) {
        if (view instanceof EditText) {
            return "edittext";
        } else if (view instanceof CheckBox) {
            return "checkbox";
        } else if (view instanceof RadioButton) {
            return "radiobutton";
        } else if (view instanceof AdapterView) {
            return "listview";
        } else if (view instanceof Button || (view.isClickable() && view instanceof TextView)) {
            return "button";
        }
        return null;
    }

    private String nameOf(View view, String path) {
        if (!react && view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                // an id made in code has no name: the path names the view
            }
        }
        return path;
    }

    /**
     * The view that shows control: its native view (in the content or a dialog), or the WebView
     * whose page holds the web element; null when it is not on the screen.
     */
    public View findControlView(View contentView, ArrayList<View> dialogViews, SSOControl control) {
        if (control.isWebControl()) {
            if (!config.Garsadex_b) {
                return null;
            }
            for (WebView webView : getWebViews(contentView, dialogViews)) {
                com.garsadex.sdk.sso.web.WebPage page = WebViewSSOMonitor.getInstance().getCurrentPage(webView);
                if (page != null && com.garsadex.sdk.sso.Garsadex_o.SSOUtils.isSamePage(page.Garsadex_a, control.url)
                        && page.findElement(control.codeId, String.valueOf(control.idType), null) != null) {
                    return webView;
                }
            }
            return null;
        }
        String name = control.viewId;
        if (name.startsWith("#")) {
            View view = contentView;
            String path = name.substring(1);
            // "#d<i>/..." lies in the i-th dialog, as listControls names it
            Matcher dialog = Pattern.compile("d(\\d+)(.*)").matcher(path);
            if (dialog.matches()) {
                int i = Integer.parseInt(dialog.group(1));
                if (dialogViews == null || i >= dialogViews.size()) {
                    return null;
                }
                view = dialogViews.get(i);
                path = dialog.group(2);
            }
            for (String index : path.split("/")) {
                if (index.isEmpty()) {
                    continue;
                }
                if (!index.matches("\\d+")) {
                    return null;
                }
                int i = Integer.parseInt(index);
                if (!(view instanceof ViewGroup) || i >= ((ViewGroup) view).getChildCount()) {
                    return null;
                }
                view = ((ViewGroup) view).getChildAt(i);
            }
            return view;
        }
        int id = contentView.getResources().getIdentifier(name, "id", contentView.getContext().getPackageName());
        if (id == 0) {
            return null;
        }
        View view = contentView.findViewById(id);
        for (int i = 0; view == null && dialogViews != null && i < dialogViews.size(); i++) {
            view = dialogViews.get(i).findViewById(id);
        }
        return view;
    }

    /**
     * The WebViews on the screen.
     */
    public ArrayList<WebView> getWebViews(View contentView, ArrayList<View> dialogViews) {
        ArrayList<WebView> list = new ArrayList<>();
        findWebViews(contentView, list);
        if (dialogViews != null) {
            for (View view : dialogViews) {
                findWebViews(view, list);
            }
        }
        return list;
    }

    private static void findWebViews(View view, ArrayList<WebView> list) {
        if (view instanceof WebView) {
            list.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findWebViews(group.getChildAt(i), list);
            }
        }
    }
}
