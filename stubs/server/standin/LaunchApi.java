package standin;

import static standin.StandinServer.fail;
import static standin.StandinServer.obj;
import static standin.StandinServer.ok;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Launch: system parameters, the version check at updateUrl, the update package at updatePath, placeholder images. */
public class LaunchApi {

	public static void register(StandinServer s) {
		State st = s.state;

		// WelcomeActivity: updateUrl, withdrawFee, currentId, wdbSvcRoot (-> wdb_host), sitePhone (-> site_phone).
		s.handle("/wdbservice/getSysParam", req -> ok(obj(
				"updateUrl", s.root() + "/wdbservice/isUpdate",
				"withdrawFee", st.withdrawFee,
				"currentId", st.currentId,
				"wdbSvcRoot", s.root(),
				"sitePhone", st.sitePhone)));

		// UpdateVerFlow / UpdateActivity: loginOS=1 (Android), imei, status (2 production, 1 test). CheckVersionBean.
		s.handle("/wdbservice/isUpdate", req -> {
			if (!"1".equals(req.get("loginOS"))) {
				return fail("303", "不支持的系统");
			}
			State.Version v = st.version;
			return ok(obj(
					"versionCode", v.versionCode,
					"versionName", v.versionName,
					"versionDesc", v.versionDesc,
					"bugDesc", v.bugDesc,
					"isOptional", v.isOptional,
					"updatePath", s.root() + "/apk/cytelio-" + v.versionCode + ".apk"));
		});

		// The update package of the current version: a small zip made here (not a real APK).
		s.handle("/apk/", req -> {
			State.Version v = st.version;
			if (!req.path.equals("/apk/cytelio-" + v.versionCode + ".apk")) {
				return new StandinServer.Answer(404, "text/plain;charset=UTF-8", "no such package".getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				ZipEntry entry = new ZipEntry("standin.txt");
				// A fixed time, so that each fetch gives the same bytes.
				entry.setTime(315532800000L);
				zip.putNextEntry(entry);
				zip.write(("stand-in update package, version " + v.versionName + " (" + v.versionCode + ")\n").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return new StandinServer.Answer(200, "application/vnd.android.package-archive", out.toByteArray());
		});

		// Banners, bank icons, audit photos: one placeholder picture.
		s.handle("/images/", req -> StandinServer.png());
	}
}
