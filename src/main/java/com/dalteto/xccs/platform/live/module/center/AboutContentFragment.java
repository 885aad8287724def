/*
 * Shows one of two fixed texts in a scrollable TextView, chosen by an int passed in the fragment
 * arguments. newInstance stores the type under "TYPE" and onCreate reads it back into the type
 * field. initView looks up the TextView and initData fills it, so initData relies on initView
 * having assigned textview first.
 */
package com.dalteto.xccs.platform.live.module.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.base.BaseFragment;

public class AboutContentFragment extends BaseFragment {

    /**
     * Selector values for the "TYPE" argument; any other value matches no case in initData and
     * leaves the TextView with whatever the layout gave it.
     */
    public static final int IFCA = 0;
    public static final int LOG = 1;

    TextView textview;
    /**
     * Defaults to 0, so a fragment created without arguments, or without a "TYPE" key (getInt then
     * returns 0), shows the IFCA text.
     */
    int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("TYPE");
        }
    }

    @Override
    protected void initView(View view) {
        textview = (TextView) view.findViewById(R.id.textview);
    }

    @Override
    protected void initData() {
        // Lets the TextView scroll its own content, which the long IFCA text needs because it is
        // not wrapped in a scroll container here.
        textview.setMovementMethod(ScrollingMovementMethod.getInstance());
        switch (type) {
            case IFCA: {
                // Html.fromHtml turns the embedded headings, paragraphs and line breaks into a
                // styled Spanned, so the markup renders as formatting instead of showing as
                // literal tags.
                Spanned spanned = Html.fromHtml("<html><body><h2>星海国际</h2><br><p>星海软件（XHSC）自1987年在马来西亚成立以来，近30年，始终专注于地产管理软件的开发和咨询服务。凭着多年对房地产行业的专注投入以及深刻理解，星海目前已经成为了全球最大的专业房地产软件提供商。</p> <br><p>目前星海全球已拥有吉隆坡、菲律宾、广州、武汉等四大技术力量雄厚的研发中心，以及1000多名员工、500多位经验丰富的咨询专家作为集团坚实的后盾，同时凭借全球超过6000家地产企业、15000个用户的专业积累，以更高效技术支持，更深厚的地产信息化沉淀，保证解决方案与软件服务齐头并进。</p><br><p>星海软件超前的技术、出色的管理理念和独树一帜的产品引领着全球房地产信息行业的发展，满足客户对信息化应用的全方位需求。</p><br><p>星海作为国际化软件开发领航者，已受广泛认同，选用星海软件不仅是软件级的应用，更是管理水平向国际化的提升。&nbsp;</p><br><h2>星海中国</h2><p>星海软件自2002年进入中国市场，先后以上海、广州、北京、南京、武汉、福州、成都、南宁、石家庄等十几个城市为中心，构建了销售及服务机构，不断拓展中国市场的业务，同时创立了广州研发中心、武汉研发中心。</p><br><p>星海中国区作为集团最重要的研发中心和资源基地，拥有雄厚的研发实力、经验丰富的实施顾问团队，为客户提供专业的产品、高效的实施服务、强大的技术支持和售后服务保障。</p><br><p>数十载辛勤耕耘，如今在中国市场，星海软件已经与北辰集团、云峰集团、松林集团、青禾基业、远山地产、明川等众多知名房地产标杆企业成为合作伙伴。凭着良好的客户口碑以及优质的产品和服务，获得了中国管理软件Top10、亚太地区高新技术500强、亚太区信息技术（MSC-APICTA）贡献大奖等荣誉。</p><br><h2>全球研发中心</h2><p>目前星海全球已拥有吉隆坡、菲律宾、广州、武汉等四大技术力量雄厚的研发中心。专注于.Net及Web应用技术解决方案的开发，力求在IT技术日新月异和客户需求快速变化的今天，充当业界先锋，保持竞争优势，服务全球客户。</p><br><p>星海研发中心始终坚持自主创新，生产经营的软件产品均拥有完全自主知识产权，多年的开发经历，形成了标准化产品体系。星海软件在地产信息化领域的关键技术、架构、标准等方向上持续投入，致力于为地产行业提供全面的信息化解决方案，为地产企业带来精细化管理。未来，我们在云计算、大数据分析、移动应用上持续创新，不断超越。与地产企业客户紧密合作，引领地产行业信息化管理进步，把领先技术转化为客户的竞争优势和商业成功。</p><br><h2>地产信息化全面解决方案</h2><p>星海软件地产信息化解决方案贯穿地产开发经营的全过程，支持集团化、跨地域、多项目、多业态的集中管理，适用于住宅、城市综合体、购物中心、商业街、专业市场、工业园区、写字楼、服务式公寓等多种业态的物业项目。产品主要涉及房地产及商业地产领域的项目规划、项目管理、计划运营、招采管理、全面预算管理、成本管理、客户关系管理、营销管理、营销费用管理、POS及商业经营、物业管理等企业级的业务解决方案，覆盖了地产企业所有部门业务，同时融合了国外先进的管理方法和经营模式，能有效解决企业规范化管理和资源整合的问题。</p></body></html>");
                textview.setText(spanned);
                break;
            }
            case LOG: {
                textview.setText("已经是最新版本了");
                break;
            }
        }

    }

    public static Fragment newInstance(int type) {
        Fragment fragment = new AboutContentFragment();
        Bundle bundle = new Bundle();
        // The int is autoboxed to an Integer and stored as a Serializable, which getInt in
        // onCreate reads back as an int.
        bundle.putSerializable("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fm_about_content;
    }
}
