/*
 * App configuration response holding a redirect address, the configuration object and a list of ad
 * strings.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ConfigureBean;

import java.util.List;

public class ConfigureInfoBean {

    //重新激活或解禁跳转页面
    public String redirectUrl;

    //app配置信息
    public ConfigureBean configure;

    public List<String> ads;
}
