package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * More tab: the share list of RecommendFriendActivity and the pages it opens, and the H5 pages of
 * FragmentMore (help centre, security, about) on the H5 root.
 */
public class MoreApi {

	public static void register(StandinServer s) {
		State st = s.state;

		// RecommendFriendActivity: the share entries of a type; url = a page on the H5 root.
		s.handle("/wdbservice/getShareList", req -> {
			String type = req.get("type");
			List<Object> items = new ArrayList<>();
			for (State.ShareItem i : st.shareItems) {
				if (type == null || type.equals(i.type)) {
					items.add(StandinServer.obj("text", i.text, "url", i.url == null || i.url.isEmpty() ? "" : s.h5Root() + i.url));
				}
			}
			return StandinServer.ok(StandinServer.obj("total", items.size(), "items", items));
		});

		// The pages of the share entries.
		for (State.ShareItem i : st.shareItems) {
			if (i.url != null && i.url.startsWith("/")) {
				s.handle(i.url, req -> StandinServer.page("推荐好友", i.text, null));
			}
		}

		// FragmentMore: NetConstValue.HOST_H5_URL + /wsite/...
		s.handle("/wsite/bangzhuzhongxin.html", req -> StandinServer.page("帮助中心",
				"注册、充值、投资、提现及活期理财的常见问题。如有疑问请拨打客服电话 " + st.sitePhone + "。", null));
		s.handle("/wsite/anquanbaozhang.html", req -> StandinServer.page("安全保障",
				"资金由第三方支付机构托管，借款项目经风控审核后发布；活期及定期投资均按合同约定计息还款。", null));
		s.handle("/wsite/guanyuwom.html", req -> StandinServer.page("关于我们",
				"网络借贷信息服务平台，当前版本 " + (st.version == null ? "" : st.version.versionName) + "，客服电话 " + st.sitePhone + "。", null));
	}
}
