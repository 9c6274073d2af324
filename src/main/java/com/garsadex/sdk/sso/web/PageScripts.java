package com.garsadex.sdk.sso.web;

import org.json.JSONObject;

/**
 * The scripts SSO runs in a page. installScript() installs the page script, window.garsadexSso: it
 * reports the page's form elements through the bridge (garsadexSsoJs) under a token, finds an
 * element again by its code id (id type 1 id, 2 name, 3 XPath) to fill, check or click it, reports
 * what the user types into custom controls, and reports changes of the page (sending its elements
 * again while a login is being filled in). The other builders call it, and do nothing on a page
 * without it.
 */
public class PageScripts {
    private static final String PAGE_SCRIPT = "(function(){"
            + "if(window.garsadexSso||!window.garsadexSsoJs)return;"
            + "var b=window.garsadexSsoJs,s={login:false,controls:[],timer:0};"
            + "function code(e){if(e.id)return[e.id,1];if(e.name)return[e.name,2];var p='';"
            + "for(var n=e;n&&n.nodeType==1;n=n.parentNode){var i=1;"
            + "for(var x=n.previousElementSibling;x;x=x.previousElementSibling)if(x.tagName==n.tagName)i++;"
            + "p='/'+n.tagName.toLowerCase()+'['+i+']'+p}return[p,3]}"
            + "s.find=function(c,t){if(t==1)return document.getElementById(c);"
            + "if(t==2)return document.getElementsByName(c)[0];"
            + "return document.evaluate(c,document,null,9,null).singleNodeValue};"
            + "s.send=function(t){var l=document.querySelectorAll('input,textarea,select,button,a'),r=[];"
            + "for(var i=0;i<l.length;i++){var e=l[i],q=e.getBoundingClientRect(),c=code(e);"
            + "if(e.type=='hidden'||q.width==0)continue;"
            + "r.push({codeId:c[0],idType:c[1],id:e.id||'',name:e.name||'',tag:e.tagName.toLowerCase(),"
            + "type:(e.type||'').toLowerCase(),rect:[q.left,q.top,q.width,q.height]})}"
            + "var h=JSON.stringify({url:location.href,elements:r});b.onHierarchyStart(t);"
            + "for(var k=0;k<h.length;k+=8000)b.onHierarchyNode(t,h.substr(k,8000));"
            + "b.onHierarchyEnd(t);return r.length};"
            + "s.init=function(c,t){s.controls=c;s.send(t)};"
            + "s.fire=function(e,n){var v=document.createEvent('HTMLEvents');v.initEvent(n,true,true);e.dispatchEvent(v)};"
            + "s.set=function(c,t,v){var e=s.find(c,t);if(!e)return false;e.focus();e.value=v;"
            + "s.fire(e,'input');s.fire(e,'change');return true};"
            + "s.check=function(c,t,v){var e=s.find(c,t);if(!e)return false;if(e.checked!=v)e.click();return true};"
            + "s.act=function(c,t,a){var e=s.find(c,t);if(!e)return false;"
            + "if(typeof e[a]=='function')e[a]();else s.fire(e,a);return true};"
            + "document.addEventListener('change',function(v){var e=v.target,c=code(e);"
            + "for(var i=0;i<s.controls.length;i++){var x=s.controls[i];"
            + "if(x.custom&&x.codeId==c[0]&&x.idType==c[1])b.onCustomData(c[0],''+c[1],e.id||'',"
            + "e.tagName.toLowerCase(),(e.type||'').toLowerCase(),e.value)}},true);"
            + "new MutationObserver(function(){clearTimeout(s.timer);s.timer=setTimeout(function(){"
            + "b.onHierarchyChange();if(s.login)s.send('change')},300)})"
            + ".observe(document.documentElement,{childList:true,subtree:true});"
            + "window.garsadexSso=s})();";

    private static String call(String body) {
        return "window.garsadexSso&&garsadexSso." + body + ";";
    }

    /**
     * Installs the page script.
     */
    public static String installScript() {
        return PAGE_SCRIPT;
    }

    /**
     * Starts filling the login in: a changed page is reported again.
     */
    public static String startLoginScript() {
        return "window.garsadexSso&&(garsadexSso.login=true);";
    }

    public static String stopLoginScript() {
        return "window.garsadexSso&&(garsadexSso.login=false,garsadexSso.controls=[]);";
    }

    /**
     * Hands the page its SSO controls (JSON) and has it report its elements under token.
     */
    public static String initScript(String controls, String token) {
        return call("init(" + controls + "," + JSONObject.quote(token) + ")");
    }

    /**
     * Has the page report its elements under token; the script's value is their number.
     */
    public static String sendElementsScript(String token) {
        return "window.garsadexSso?garsadexSso.send(" + JSONObject.quote(token) + "):0;";
    }

    /**
     * Sends the element the event action (a click).
     */
    public static String actionScript(String codeId, int idType, String action) {
        return call("act(" + JSONObject.quote(codeId) + "," + idType + "," + JSONObject.quote(action) + ")");
    }

    public static String checkScript(String codeId, int idType, boolean select) {
        return call("check(" + JSONObject.quote(codeId) + "," + idType + "," + select + ")");
    }

    /**
     * Fills the element in with value, a JavaScript string literal.
     */
    public static String setValueScript(String codeId, int idType, String value) {
        return call("set(" + JSONObject.quote(codeId) + "," + idType + "," + value + ")");
    }
}
