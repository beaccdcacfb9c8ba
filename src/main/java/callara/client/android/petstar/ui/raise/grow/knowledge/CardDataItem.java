/*
 * One card's cover image path, title and body text, filled from an article and bound by
 * KnowledgeTipsCard.
 */
package callara.client.android.petstar.ui.raise.grow.knowledge;

public class CardDataItem {
    public String imagePath;//封面图
    public String title;//标题
    public String content;//内容
}
