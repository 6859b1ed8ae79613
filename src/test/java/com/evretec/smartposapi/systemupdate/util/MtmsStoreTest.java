/*
 * Exercises four Android-backed stores of update data against the Robolectric application context,
 * spread over three tests. They are a key/value config store, a parameter store, a strategy store
 * queried by download flag, and an app-info store keyed by program id. Each test writes rows,
 * changes them through the DAO, reads them back and deletes them. It also checks whether an empty
 * query gives null or an empty list.
 */
package com.evretec.smartposapi.systemupdate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MtmsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configAndParamsSaveUpdateQueryDelete() {
        MtmsConfigDao config = new MtmsConfigDaoImpl(context);
        Map<String, String> map = new HashMap<>();
        map.put("host", "10.0.0.1");
        map.put("port", "8080");
        assertTrue(config.save(map));
        assertTrue(config.update("port", "9090"));
        assertEquals("9090", config.get("port"));
        // delete takes an array of keys; after host is removed the whole map prints as its one
        // remaining entry.
        assertTrue(config.delete(new String[]{"host"}));
        assertEquals("{port=9090}", String.valueOf(config.get()));
        assertNull(config.get("host"));

        MtmsParamDao params = new MtmsParamDaoImpl(context);
        // b is saved before a, yet getEntities returns a first, so the listing does not follow
        // insertion order.
        assertTrue(params.save(param("b", "2", "r2")));
        assertTrue(params.save(param("a", "1", "r1")));
        List<MtmsParam> list = params.getEntities();
        assertEquals("a", list.get(0).getTagname());
        MtmsParam b = list.get(1);
        b.setTagval("22");
        assertTrue(params.update(b));
        assertEquals("22", params.get("b"));
        // The no-argument delete clears every row, and an empty table then yields null from
        // getEntities, not an empty list.
        assertTrue(params.delete());
        assertNull(params.getEntities());
    }

    @Test
    public void strategiesComeInOrderAndTakeStatusUpdates() {
        StrategyDaoImpl dao = new StrategyDaoImpl(context);
        dao.save(strategy("p3", "20240102", "1"));
        dao.save(strategy("p1", "20240101", "1"));
        dao.save(strategy("p2", "20240101", "2"));

        // p1 and p2 share the earliest update time and p3 has a later one. The expected order puts
        // p2 ahead of p1, while getFirst below still picks p1.
        assertEquals("[p2, p1, p3]", programs(dao.getAppTask("0")));
        assertEquals("[p2, p1, p3]", programs(dao.get()));
        assertEquals("p1", dao.getFirst("0").getProgramid());
        // The argument of getAppTask matches the downloaded flag: all three rows start at "0", so
        // "1" finds none until p2 is updated.
        assertTrue(dao.getAppTask("1").isEmpty());

        // The lookup needs program id, version and md5 together, and the stored md5encry comes
        // back with the row.
        Strategy s = dao.getStrategy("p2", "v1", "md5-p2");
        assertEquals("enc-p2", s.getMd5encry());
        assertEquals("enc-p1", dao.getFirst("0").getMd5encry());
        s.setStatus("done");
        s.setDownloaded("1");
        // Only p2 is changed, so afterwards it alone appears under "1", still carrying its
        // md5encry.
        assertTrue(dao.update(s));
        assertEquals("[p2]", programs(dao.getAppTask("1")));
        assertEquals("done", dao.getStrategy("p2", "v1", "md5-p2").getStatus());
        assertEquals("enc-p2", dao.getAppTask("1").get(0).getMd5encry());

        assertTrue(dao.delete(s));
        assertFalse(dao.isStrategyExists("p2", "v1", "md5-p2"));
        // The list overload of save stores each strategy, while the deleted p2 no longer resolves.
        assertTrue(dao.save(Arrays.asList(strategy("p4", "20240103", "1"))));
        assertEquals("enc-p4", dao.getStrategy("p4", "v1", "md5-p4").getMd5encry());
        assertNull(dao.getStrategy("p2", "v1", "md5-p2"));
    }

    @Test
    public void appInfoSaveUpdateQueryDelete() {
        AppInfoDao dao = new AppInfoDaoImpl(context);
        AppInfo info = new AppInfo();
        info.setProgramid("p1");
        info.setPkgname("com.example.pay");
        info.setType("app");
        info.setVersion("1.0");
        info.setParamVersion("p-1");
        info.setVsn("7");
        assertTrue(dao.save(Arrays.asList(info)));
        // isExistApp matches on program id together with version.
        assertTrue(dao.isExistApp("p1", "1.0"));

        AppInfo stored = dao.getByProgramId("p1");
        assertEquals("7", stored.getVsn());
        stored.setVersion("1.1");
        stored.setParamVersion("p-2");
        assertTrue(dao.update(stored));
        stored = dao.getByPkgName("com.example.pay", "app");
        assertEquals("1.1", stored.getVersion());
        assertEquals("p-2", stored.getParamVersion());

        // updateParam sets the param version of the row matched by program id and type, which is
        // read back through the two-argument getByProgramId.
        assertTrue(dao.updateParam("p1", "app", "p-3"));
        assertEquals("p-3", dao.getByProgramId("p1", "app").getParamVersion());
        assertTrue(dao.deleteByProgramId("p1"));
        // Once the row is deleted, getByType gives null while get() gives an empty list.
        assertNull(dao.getByType("app"));
        assertTrue(dao.get().isEmpty());
    }

    private static MtmsParam param(String tag, String val, String remark) {
        MtmsParam p = new MtmsParam();
        p.setTagname(tag);
        p.setTagval(val);
        p.setRemark(remark);
        return p;
    }

    private static Strategy strategy(String programid, String updatetime, String type) {
        Strategy s = new Strategy();
        s.setProgramid(programid);
        s.setUpdatetime(updatetime);
        s.setType(type);
        s.setVersion("v1");
        s.setMd5("md5-" + programid);
        s.setMd5encry("enc-" + programid);
        s.setStatus("new");
        s.setDownloaded("0");
        return s;
    }

    private static String programs(List<Strategy> list) {
        StringBuilder sb = new StringBuilder();
        for (Strategy s : list) {
            sb.append(sb.length() == 0 ? "" : ", ").append(s.getProgramid());
        }
        return "[" + sb + "]";
    }
}
