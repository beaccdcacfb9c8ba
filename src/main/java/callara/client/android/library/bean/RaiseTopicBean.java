/*
 * Topic entry with id, image, title and summary. createTestData builds a sample instance.
 */
package callara.client.android.library.bean;

public class RaiseTopicBean {

    public long topicId; //专题ID

    public String image; //图片链接

    public String title;//标题

    public String summary;//简述

    /**
     * Uses the current time in milliseconds as the id, so each call gets a new id. Title, summary
     * and image link are fixed sample values.
     */
    public static RaiseTopicBean createTestData(){
        RaiseTopicBean raiseTopicBean = new RaiseTopicBean();
        raiseTopicBean.topicId = System.currentTimeMillis();
        raiseTopicBean.title = "测试标题TTTTTT";
        raiseTopicBean.summary = "测试简介XXXXXX";
        raiseTopicBean.image = "http://p2.images.example/201705/31/4c0fba52ae0c68533eef196121bb0754";
        return raiseTopicBean;
    }

}
