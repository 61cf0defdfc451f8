/*
 * Holds the intro screen's views and three dimension values, each field named by a @Binding
 * annotation that gives a resource id and, for some, an I18nProperty text key or a resource type.
 * init calls setValues, which fills the title, plot and cast and hides the plot and cast sections
 * when their text is blank. It then shows mid_layout and hides play_btn for series streams, and
 * does the reverse for other streams. For a visible plot, two posted steps run after layout to
 * detect ellipsizing and to shorten the text so more_tag fits.
 */
package org.quatetix.tv.player.model.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.model.data.Intro;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.utils.Strs;

public class IntroBinding {

    @Binding(id = R.id.back_btn)
    public TextView back_btn;

    @Binding(id = R.id.my_fav_btn)
    public TextView my_fav_btn;

    @Binding(id = R.id.ad_placeholder)
    public ConstraintLayout ad_placeholder;

    @Binding(id = R.id.mid_layout)
    public ConstraintLayout mid_layout;

    @Binding(id = R.id.video_cover_img)
    public ImageView video_cover_img;

    @Binding(id = R.id.video_title)
    public TextView video_title;

    @Binding(id = R.id.video_tags)
    public TextView video_tags;

    @Binding(i18n_prop = I18nProperty.MORE, id = R.id.more_tag)
    public TextView more_tag;

    @Binding(id = R.id.play_btn)
    public TextView play_btn;

    @Binding(id = R.id.thumb_up_btn)
    public TextView thumb_up_btn;

    @Binding(i18n_prop = I18nProperty.INTRO_PLOT_TITLE, id = R.id.plot_title)
    public TextView plot_title;

    @Binding(id = R.id.plot_content)
    public TextView plot_content;

    @Binding(i18n_prop = I18nProperty.INTRO_CAST_TITLE, id = R.id.cast_title)
    public TextView cast_title;

    @Binding(id = R.id.cast_name)
    public TextView cast_name;

    @Binding(i18n_prop = I18nProperty.INTRO_REC_TITLE, id = R.id.rec_title)
    public TextView rec_title;

    @Binding(id = R.id.rec_list)
    public RecyclerView rec_list;

    @Binding(id = R.id.action_play_fav_love)
    public LinearLayoutCompat action_play_fav_love;

    @Binding(id = R.id.season_bar)
    public RecyclerView season_bar;

    @Binding(id = R.id.episode_bar)
    public RecyclerView episode_bar;

    @Binding(id = R.id.page_bar)
    public RecyclerView page_bar;

    /**
     * Bound with type DIMEN, so these ints hold dimension resource values rather than views.
     */
    @Binding(id = R.dimen.intro_season_item_span, type = ResId.DIMEN)
    public int season_item_span;

    @Binding(id = R.dimen.intro_episode_item_span, type = ResId.DIMEN)
    public int episode_item_span;

    @Binding(id = R.dimen.intro_paging_item_span, type = ResId.DIMEN)
    public int paging_item_span;

    public void setValues(Stream series) {

        Intro intro = series.getIntro();
        // A missing Intro gives empty strings, so the blank checks below hide both the plot and
        // the cast sections.
        String plot = intro == null ? "" : intro.getPlot();
        String cast = intro == null ? "" : intro.getCast();

        video_title.setText(series.getName());
        boolean plotVisible = Strs.isNotBlank(plot);
        plot_content.setText(plot);
        Views.setVisible(plotVisible, plot_title);
        Views.setVisible(plotVisible, plot_content);
        cast_name.setText(cast);
        Views.setVisible(Strs.isNotBlank(cast), cast_title);
        Views.setVisible(Strs.isNotBlank(cast), cast_name);

        //考虑到文本过长的情况，现平铺后按照more_tag的长度，找出正确的断点，进行截断
        if (plotVisible){
            // Keeps the full plot so the later cut always starts from the original text, not from
            // whatever is displayed by then.
            final String plotText = plot;
            // post defers the check until after the pending layout pass, when the TextView's line
            // layout exists and ellipsizing can be measured.
            plot_content.post(() -> {
                if (Views.isTextEllipsized(plot_content)){
                    // more_tag is made visible first and its width is read in a second post,
                    // because a view that was GONE measures 0 wide until it has been laid out.
                    more_tag.setVisibility(View.VISIBLE);
                    more_tag.post(()->{
                        int moreTagWidth = more_tag.getWidth();
                        // The position is chosen so that the visible text leaves room for
                        // more_tag's width.
                        int lp = Views.getEllipsisPosition(plot_content,moreTagWidth);
                        // substring(0, lp+1) keeps indices 0 to lp inclusive, so lp = 40 keeps 41
                        // characters plus "...". A result of 0 or less leaves the text unchanged.
                        if (lp > 0)
                            plot_content.setText(plotText.substring(0,lp+1) + "...");
                    });
                }else{
                    // The plot fits, so the "more" label is removed from layout.
                    more_tag.setVisibility(View.GONE);
                }
            });


        }
    }

    /**
     * Must be called after binding; setValues runs first so the text is set before the layout mode
     * is chosen.
     */
    public void init(Stream series){
        setValues(series);
        // Series-type streams show mid_layout in place of the single play button; every other type
        // shows play_btn and hides mid_layout.
        if (StreamType.SERIES.isCode(series.getType())){
            Views.setVisible(true, mid_layout);
            Views.setVisible(false, play_btn);
        }else{
            Views.setVisible(false, mid_layout);
            Views.setVisible(true, play_btn);
        }
    }

    private String getTestMoreText() {
        return "这是很长很长的内容|这是很长很长的内容这是很长很长的内容这是很长很长的内容这是很长很长的内容这是很长很长的内容这是很长很长的内容这是很长很长的内容这是很长很长的内容|成功了吗|这是一行婚纱客服电话SDK回访客户连发两份拉斯加福利卡就废了了解到立刻就爱上了咖啡健康的减肥世纪东方蓝思科技快递费空间安徽省科技发货的还是发回来还不够一行吗立刻就付款时间段副科级奥德赛房间辣束带结发雷克萨进度量第三方建安肯定是发货快解散和建安费IU伺服电机发斯蒂芬扩大开放的离开看看的撒晶方科技电视里放进来开始的减肥是离开顶级分类跨境电商!!!!最后的了毛泽东对马克思列宁主义的发展、军事理论的贡献以及对共产党的理论贡献被称为毛泽东思想 [29]，于1945年被确定为中共的指导思想。 [32]他是马克思主义中国化的伟大开拓者、中国社会主义现代化建设事业的伟大奠基者，是近代以来中国伟大的爱国者和民族英雄，是党的第一代中央领导集体的核心，是领导中国人民彻底改变自己命运和国家面貌的一代伟人，是为世界被压迫民族的解放和人类进步事业作出重大贡献的伟大国际主义者 [31]，被视为现代世界历史中最重要的人物之一。五四运动前后，毛泽东接触和接受马克思主义。1921年，出席中共一大。1923年，出席中共三大，任中央执行委员，参加中央领导工作。1924年，国共合作，当选国民党候补中央执行委员。1927年，国共合作破裂，领导秋收起义，率起义部队上井冈山。1928年，同朱德井冈山会师，成立工农革命军第四军。1931年，任中华苏维埃共和国临时中央政府主席。1933年，补选为中共中央政治局委员。1934年，参加长征。1935年，遵义会议确立以毛泽东为代表的新的中央领导。 [32]1936年，任中央革命军事委员会主席。 [33]抗日战争期间，带领中国共产党开展敌后游击战争。1943年，任中共中央政治局主席。1949至1976年，任中华人民共和国最高领导人。伦敦的下议院中，一场争辩正在激烈的进行着。有人出面指责丘吉尔不管英国的船只在外面收到了侵略，但是却有人提出异议表示自己国家的轮船不经过允许进入了其他国家的领地。会议中有人提到现在中国的统治者，正是斯大林的亲密战友毛泽东。毛泽东和自己的小女儿李讷在一起练字，和女儿讲起来从前的故事。就在1901年的北京，一场不公平条约正在这里签订着。腐朽的清政府接受了联军的不公平签约，并且打算割地赔款。在湖南韶山，少年毛泽东正在打算入学读书。少年毛泽东和老师说起来皇帝的问题，老师告诉毛泽东皇帝是普天之下的主宰，但是毛泽东并不能明白";
    }
}
