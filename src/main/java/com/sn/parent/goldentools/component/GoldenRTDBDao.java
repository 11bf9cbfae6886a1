/*
 * Gives the rest of the program static access to a real-time database through one shared
 * connection pool. The static initializer reads connection settings from the classpath resource
 * goldenDb.properties and builds the pool. Most public methods borrow a server connection from the
 * pool and wrap it in one of three services: Base for point metadata, Historian for archived
 * values, or Snapshot for current values. Each makes one or a few calls and closes the service in
 * a finally block. The write, snapshot-conversion and subscribe methods first call
 * searchMinPointProperty to map tag names to point ids; that call borrows a second connection
 * while their own service is open.
 */
package com.sn.parent.goldentools.component;

import com.rtdb.api.callbackInter.RSDataChange;
import com.rtdb.api.enums.RtdbType;
import com.rtdb.api.model.RtdbData;
import com.rtdb.enums.DataSort;
import com.rtdb.enums.RtdbHisMode;
import com.rtdb.enums.ValueType;
import com.rtdb.model.DoubleData;
import com.rtdb.model.Entity;
import com.rtdb.model.FullPoint;
import com.rtdb.model.IntData;
import com.rtdb.model.MinPoint;
import com.rtdb.model.SearchCondition;
import com.rtdb.model.SummaryEntity;
import com.rtdb.service.impl.BaseImpl;
import com.rtdb.service.impl.HistorianImpl;
import com.rtdb.service.impl.ServerImplPool;
import com.rtdb.service.impl.SnapshotImpl;
import com.rtdb.service.inter.Base;
import com.rtdb.service.inter.Historian;
import com.rtdb.service.inter.Snapshot;
import com.sn.parent.goldentools.dto.OriginalData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

public class GoldenRTDBDao {


    //服务器地址
    static String ip ;
    //登录用户名
    static String loginName;
    //登录密码
    static String password ;
    //接口协议端口
    static int port ;
    //接口最小连接池数量
    static int poolSize ;
    //接口最大连接池数量
    static int maxSize ;

    /**
     * Shared by every method that talks to the server and assigned only by the static initializer.
     * If initialization fails, the class never loads, so later use raises NoClassDefFoundError
     * rather than reaching a null pool.
     */
    static ServerImplPool serverPool = null;

    static {
        // getResourceAsStream returns null when the resource is missing from the classpath. The
        // InputStreamReader constructor then throws NullPointerException, which the IOException
        // catch does not handle, so the JVM wraps it in ExceptionInInitializerError.
        InputStream inputStream=GoldenRTDBDao.class.getClassLoader().getResourceAsStream("goldenDb.properties");
        // The reader is wrapped with an explicit UTF-8 charset because
        // Properties.load(InputStream) would decode the file as ISO-8859-1, which garbles
        // non-ASCII values.
        BufferedReader reader  = new BufferedReader(new InputStreamReader(inputStream,Charset.forName("utf-8")));
        Properties prop = new Properties();
        try {
            prop.load(reader);
            reader.close();
            // getProperty returns null for an absent key, so a missing ip, loginName, password or
            // port entry fails here with NullPointerException. trim removes stray spaces around
            // each value.
            ip = prop.getProperty("ip").trim();
            loginName = prop.getProperty("loginName").trim();
            password = prop.getProperty("password").trim();
            port = Integer.parseInt(prop.getProperty("point").trim());
            // The pool sizes default to 10 and 20 when their keys are absent. A value that is
            // present but not numeric throws NumberFormatException, which also stops the class
            // from loading.
            poolSize = Integer.parseInt(prop.getProperty("poolSize", "10").trim());
            maxSize = Integer.parseInt(prop.getProperty("maxSize", "20").trim());
            try {
                // Errors here and below are rethrown, so the class fails to load rather than load
                // with serverPool null.
                serverPool = new ServerImplPool(ip, port, loginName, password, poolSize, maxSize);
            } catch (Exception e) {
                throw new ExceptionInInitializerError(e);
            }
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }


    /**
     * 根据测点标识查询测点相关信息
     *
     * @param tagName 测点标识串数组
     * @return 测点 MinPoint 列表
     * @throws Exception
     */
    public static List<MinPoint> searchMinPointProperty(String[] tagName) throws Exception {
        // The service stays null until its constructor succeeds. If getServerImpl or the BaseImpl
        // constructor throws, the finally block has nothing to close. Every service-wrapping
        // method below follows this same pattern.
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            // The findPoints result is returned unchanged. It is the tag-to-id lookup behind
            // putArchivedHistoryValues, putArchivedValues, getSnapshotsBySourceCode,
            // subscribeSnapshots and getOriginalDataByTag.
            return base.findPoints(tagName);
        }
        finally {
            if(base!=null)base.close();
        }
    }

    /**
     * 根据测点标识查询测点相关信息
     *
     * @param tagName 测点标识串数组
     * @return 测点 MinPoint 列表
     * @throws Exception
     */
    public static List<MinPoint> getPointsProperties(String[] tagName) throws Exception {
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            // Takes the same tag-name input as searchMinPointProperty but queries through
            // getPointsProperties and unwraps the returned Entity with getList.
            // getFloatInterpoValues relies on this overload to obtain point descriptions.
            return base.getPointsProperties(tagName).getList();
        }
        finally {
            if(base!=null)base.close();
        }
    }

    /**
     * 彻底删除一个测点的所有信息
     *
     * @param pointId 指定测点 pointId
     * @throws Exception
     */
    public static void purgePoint(int pointId) throws Exception {
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            // Per its javadoc, purgePoint removes every trace of the point, whereas recoverPoint
            // restores a point from the recycle bin into a given table.
            base.purgePoint(pointId);
        }
        finally {
            if(base!=null)base.close();
        }
    }

    /**
     * 恢复回收站中的测点
     *
     * @param tableId 恢复到指定的表
     * @param pointId 指定的测点Id
     * @throws Exception
     */
    public static void recoverPoint(int tableId, int pointId) throws Exception {
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            base.recoverPoint(tableId, pointId);
        }
        finally {
            if(base!=null)base.close();
        }
    }

    /**
     * 增加\修改测点属性.
     *
     * @param fullPoint 已填充的测点
     */
    public static void updatePointProperty(FullPoint fullPoint) throws Exception {
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            // The same call serves both adding and modifying a point, depending on how fullPoint
            // is filled in.
            base.updatePointProperty(fullPoint);
        }
        finally {
            if(base!=null)base.close();
        }
    }

    /**
     * 新增测点
     *
     * @param minPoint 测点的最小信息
     * @throws Exception
     */
    public static void insertMinPoint(MinPoint minPoint) throws Exception {
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            base.insertMinPoint(minPoint);
        }
        finally {
            if(base!=null)base.close();
        }
    }

    /**
     * 获取某个表当前的测点数量
     *
     * @param tableName 表的名称
     * @return 返回该表中的测点数量
     * @throws Exception
     */
    public static int getTableSizeByName(String tableName) throws Exception {
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            // Counts points by table name; getTableSizeById does the same lookup by table id.
            return base.getTableSizeByName(tableName);
        }
        finally {
            if(base!=null)base.close();
        }
    }

    /**
     * 根据查询条件分批查询测点ID，再根据这些ID查询测点的详细信息.
     *
     * @param start           返回满足条件的测点的开始位置
     * @param searchCondition 检索标识的条件
     * @param count           一次性返回测点的数量
     * @param sort            排序方式
     * @return 测点 FullPoint 列表，查询无结果时返回null
     * @throws Exception
     */
    public static List<FullPoint> getPointsProperties(int start, SearchCondition searchCondition, int count, DataSort sort) throws Exception {
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            // Two server calls run on the same Base before it closes. The first selects one page
            // of matching ids, starting at start and taking up to count, in the given sort order.
            // The second fetches full properties for those ids.
            Entity<Integer> entity = base.searchInBatches(start, searchCondition, count, sort);
            if (entity == null) {
                return null;
            }
            List<Integer> list = entity.getList();
            // The Integer list is unboxed into an int[] because the id overload of
            // getPointsProperties takes a primitive array. For example, ids [3, 7] become {3, 7},
            // and an empty page becomes an empty array.
            int[] idArr = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                idArr[i] = list.get(i);
            }
            Entity<FullPoint> fullPoints = base.getPointsProperties(idArr);
            if (fullPoints == null) {
                return null;
            }
            return fullPoints.getList();
        }
        finally {
            if(base!=null)base.close();
        }
    }

    /**
     * 根据查询条件分批查询满足条件的测点ID.
     *
     * @param start           返回满足条件的测点的开始位置
     * @param searchCondition 检索标识的条件
     * @param count           一次性返回测点的数量
     * @param sort            排序方式
     * @return 满足条件的点标识 ID 列表，查询无结果时返回null
     * @throws Exception
     */
    public static List<Integer> searchInBatches(int start, SearchCondition searchCondition, int count, DataSort sort) throws Exception {
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            // Runs only the first half of the two-step query above and returns ids without
            // fetching their properties.
            Entity<Integer> entity = base.searchInBatches(start, searchCondition, count, sort);
            if (entity == null) {
                return null;
            }
            return entity.getList();
        }
        finally {
            if(base!=null)base.close();
        }
    }

    /**
     * 根据测点ID批量查询测点相关信息
     *
     * @param idArr 测点ID数组
     * @return 测点 FullPoint 列表
     * @throws Exception
     */
    public static List<FullPoint> getPointsProperties(int[] idArr) throws Exception {
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            return base.getPointsProperties(idArr).getList();
        }
        finally {
            if(base!=null)base.close();
        }
    }


    public static void removePointById(int pointId) throws Exception {
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            base.removePointById(pointId);
        }
        finally {
            if(base!=null)base.close();
        }
    }

    public static int getTableSizeById(int tableId) throws Exception {
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            return base.getTableSizeById(tableId);
        }
        finally {
            if(base!=null)base.close();
        }
    }

    public static int[] getTablesId() throws Exception {
        Base base = null;
        try {
            base = new BaseImpl(serverPool.getServerImpl());
            // The table ids returned here are the keys expected by getTableSizeById, recoverPoint
            // and flushArchivedValues.
            return base.getTableIds();
        }
        finally {
            if(base!=null)base.close();
        }
    }

    /**
     * 获取某个点Int归档数据
     *
     * @param tag   测点标识
     * @param start 起始时间
     * @param end   结束时间
     * @return 返回历史数据IntData列表，无数据时返回null
     * @throws Exception
     */
    public static List<IntData> getIntArchivedValuesByTag(String tag, Date start, Date end) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // The record count in the range is fetched first and passed as the number of values to
            // read. A zero count returns null without a second call, so callers see null, not an
            // empty list, for an empty range.
            int count = his.getArchivedValuesCount(tag, start, end);
            if(count==0)return null;
            return his.getIntArchivedValues(tag, count, start, end);
        }
        finally {
            if(his!=null)his.close();
        }
    }

    /**
     * 获取某个点Float归档数据，保留5位小数
     *
     * @param tag   测点标识
     * @param start 起始时间
     * @param end   结束时间
     * @return 返回归档的DoubleData列表，无数据时返回null
     * @throws Exception
     */
    public static List<DoubleData> getDoubleArchivedValuesByTag(String tag, Date start, Date end) throws Exception {
        // Passing a null scale makes the four-argument overload round to 5 decimal places.
        return getDoubleArchivedValuesByTag(tag, start, end,null);
    }

    /**
     * 获取某个点Float归档数据
     *
     * @param tag   测点标识
     * @param start 起始时间
     * @param end   结束时间
     * @param scale 保留小数位数，为null时保留5位（四舍五入）
     * @return 返回归档的DoubleData列表，无数据时返回null
     * @throws Exception
     */
    public static List<DoubleData> getDoubleArchivedValuesByTag(String tag, Date start, Date end, Integer scale) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // The default scale is applied only when the caller passes null; any other value,
            // including zero or a negative one, is used as given.
            if(scale==null) {
                scale = 5;
            }
            // The count lookup and the zero-count null return work the same way as in
            // getIntArchivedValuesByTag.
            int counts = his.getArchivedValuesCount(tag, start, end);
            if(counts==0)return null;
            List<DoubleData> list = his.getDoubleArchivedValues(tag, counts, start, end);
            for (DoubleData doubleData : list) {
                // Going through String.valueOf gives the short decimal form of the double, so 0.1
                // becomes exactly 0.1 instead of its long binary expansion. A NaN or infinite
                // value would make the BigDecimal constructor throw NumberFormatException.
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(doubleData.getValue()));
                // HALF_UP rounds ties away from zero. With scale 5, 3.14159265 becomes 3.14159 and
                // 2.000005 becomes 2.00001. The rounded value is written back into the returned
                // objects in place.
                bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
                doubleData.setValue(bigDecimal.doubleValue());
            }
            return list;
        }
        finally {
            if(his!=null)his.close();
        }
    }

    /**
     * 获取某个点某个时段内的归档数据数量
     *
     * @param tag   测点标识
     * @param start 起始时间
     * @param end   结束时间
     * @return 历史数据的条数
     * @throws Exception
     */
    public static int getArchivedValuesCount(String tag, Date start, Date end) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // Returns the raw count, which may be zero; unlike the readers above, there is no null
            // conversion here.
            return his.getArchivedValuesCount(tag, start, end);
        }
        finally {
            if(his!=null)his.close();
        }
    }

    /**
     * 获取某个点在指定时间的Float单个历史值
     *
     * @param tagName 测点标识
     * @param date    指定的时间
     * @param mode    取值模式
     * @return 返回历史数据DoubleData对象
     * @throws Exception
     */
    public static DoubleData getFloatSingleValue(String tagName, Date date, RtdbHisMode mode) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // The mode decides which archived value at or around date the server returns.
            return his.getFloatSingleValue(tagName, date, mode);
        }
        finally {
            if(his!=null)his.close();
        }
    }

    /**
     * 向某个点插入一条归档数据
     *
     * @param data 待插入的数据
     * @return 返回是否添加成功
     * @throws Exception
     */
    public static boolean putFloatSingleValue(DoubleData data) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            return his.putFloatSingleValue(data);
        }
        finally {
            if(his!=null)his.close();
        }
    }

    /**
     * 向测点插入归档数据，不存在的测点对应位置留空
     *
     * @param list 待插入的数据
     * @return 返回插入的个数
     * @throws Exception
     */
    public static int putArchivedHistoryValues(List<OriginalData> list) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // Tag names are collected in input order, only to build the lookup array for
            // searchMinPointProperty.
            List<String> tagNameList = list.stream().map(OriginalData::getTag).collect(Collectors.toList());
            String[] array = tagNameList.toArray(new String[tagNameList.size()]);
            // This opens its own Base connection while the Historian connection is still held, so
            // each call uses two pooled connections for a moment.
            List<MinPoint> minPoints = searchMinPointProperty(array);
            // Keyed by tag name. If the server returns the same tag twice, the merge function
            // keeps the first point.
            Map<String, MinPoint> minPointMap = minPoints.stream().collect(Collectors.toMap(MinPoint::getTagName, a -> a, (k1, k2) -> k1));
            // The array has the same length and indexing as the input list. Slots for unknown tags
            // stay null, so input [A, X, B] with X unknown yields {dataA, null, dataB}.
            RtdbData[] rtdbDatas = new RtdbData[list.size()];
            RtdbData rtdbData = null;
            for(int i=0;i<list.size();i++) {
                OriginalData o = list.get(i);
                MinPoint minPoint= minPointMap.get(o.getTag());
                if(null != minPoint) {
                    rtdbData = new RtdbData();
                    rtdbData.setId(minPoint.getId());
                    rtdbData.setDate(o.getTime());
                    rtdbData.setValue(o.getValue());
                    // Every record gets quality 0 and type RTDB_REAL64, whatever the point's
                    // declared value type; only id, time and value come from the input.
                    rtdbData.setQuality((short) 0);
                    rtdbData.setGoldenType(RtdbType.RTDB_REAL64);
                    rtdbDatas[i]=rtdbData;
                }
            }
            return his.putArchivedValues(rtdbDatas);
        }
        finally {
            if(his!=null)his.close();
        }
    }


    /**
     * 以Int快照的形式写入测点数据，跳过不存在的测点
     *
     * @param list 待写入的数据
     * @return 返回写入的个数
     * @throws Exception
     */
    public static int putArchivedValues(List<OriginalData> list) throws Exception {
        Snapshot snap = null;
        try {
            snap = new SnapshotImpl(serverPool.getServerImpl());
            // Uses the same tag-to-point lookup and first-wins handling of duplicate tag names as
            // putArchivedHistoryValues.
            List<String> tagNameList = list.stream().map(OriginalData::getTag).collect(Collectors.toList());
            String[] array = tagNameList.toArray(new String[tagNameList.size()]);
            List<MinPoint> minPoints = searchMinPointProperty(array);
            Map<String, MinPoint> minPointMap = minPoints.stream().collect(Collectors.toMap(MinPoint::getTagName, a -> a, (k1, k2) -> k1));
            List<IntData> dataList = new ArrayList<>();
            IntData intData = null;
            // Unknown tags are skipped rather than left as gaps, so input [A, X, B] with X unknown
            // sends two records.
            for(OriginalData o : list) {
                MinPoint minPoint= minPointMap.get(o.getTag());
                if(null == minPoint) {
                    continue;
                }
                intData = new IntData();
                intData.setId(minPoint.getId());
                intData.setDateTime(o.getTime());
                intData.setValue(o.getValue());
                intData.setQuality((short) 0);
                dataList.add(intData);
            }
            // The records are written as current int values through the Snapshot service's
            // putIntSnapshots, not through the Historian service.
            return snap.putIntSnapshots(dataList);
        }
        finally {
            if(snap!=null)snap.close();
        }
    }

    /**
     * 查询测点一个时间周期内的统计数据汇总
     *
     * @param tag           测点标识
     * @param startDatetime 起始时间
     * @param endDatetime   终止时间
     * @return 统计的汇总数据
     * @throws Exception
     */
    public static SummaryEntity getNumberSummaryByTag(String tag, Date startDatetime, Date endDatetime) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // Returns one summary covering the whole interval from startDatetime to endDatetime.
            return his.getNumberSummary(tag, startDatetime, endDatetime);
        }
        finally {
            if(his!=null)his.close();
        }
    }

    /**
     * 分批查询测点一个时间周期内的统计数据汇总
     *
     * @param tagName       测点标识
     * @param count         分段查询的单次最大查询数量
     * @param interval      时间间隔
     * @param startDatetime 起始时间
     * @param endDatetime   终止时间
     * @return 统计的汇总数据
     * @throws Exception
     */
    public static List<SummaryEntity> getNumberSummaryInBatches(String tagName, int count, long interval, Date startDatetime, Date endDatetime) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // Segmentation is left to the library: count caps each batch and interval sets the
            // segment width, per the javadoc.
            return his.getNumberSummaryInBatches(tagName, count, interval, startDatetime, endDatetime);
        }
        finally {
            if(his!=null)his.close();
        }
    }

    /**
     * 查询测点一个时间周期内满足过滤条件的数据统计汇总
     *
     * @param tag       测点标识
     * @param keyword   过滤条件
     * @param startTime 起始时间
     * @param endTime   终止时间
     * @return 汇总数据
     * @throws Exception
     */
    public static SummaryEntity getNumberSummaryByTagFit(String tag, String keyword, Date startTime, Date endTime) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // keyword is passed through unchanged as the server-side filter that limits which
            // values enter the summary.
            return his.getNumberSummaryFit(tag, keyword, startTime, endTime);
        }
        finally {
            if(his!=null)his.close();
        }
    }

    /**
     * 根据测点标识获取对应的实时数据
     *
     * @param tag 测点标识
     * @return 如果找到对应的测点,则返回该测点的值,否则返回null
     * @throws Exception
     */
    public static List<IntData> getIntSnapshotsByTags(String[] tag) throws Exception {
        Snapshot snap = null;
        try {
            snap = new SnapshotImpl(serverPool.getServerImpl());
            // A null Entity becomes a null result here. The id-based getBatchIntSnapshotByIds
            // returns an empty list in the same case.
            Entity<IntData> entity = snap.getIntSnapshots(tag);
            if (entity != null) {
                return entity.getList();
            }
            return null;
        }
        finally {
            if(snap!=null)snap.close();
        }
    }

    /**
     * 根据测点标识获取对应的实时数据
     *
     * @param tag 测点标识的数组
     * @return 返回指定测点的实时值DoubleData列表，查询无结果时返回null
     * @throws Exception
     */
    public static List<DoubleData> getDoubleSnapshotsByTags(String[] tag) throws Exception {
        Snapshot snap = null;
        try {
            snap = new SnapshotImpl(serverPool.getServerImpl());
            Entity<DoubleData> entity = snap.getDoubleSnapshots(tag);
            if (entity != null) {
                return entity.getList();
            }
            return null;
        }
        finally {
            if(snap!=null)snap.close();
        }
    }


    /**
     * 获取某个点DOUBLE或者FLOAT成批归档数据
     *
     * @param id    测点id
     * @param start 起始时间
     * @param end   结束时间
     * @return 返回归档的DoubleData列表
     * @throws Exception
     */
    public static List<DoubleData> getDoubleArchivedValuesById(int id, Date start, Date end) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // The count is looked up by point id and passed straight on as the number of values to
            // fetch; there is no zero-count branch.
            int count = his.getArchivedValuesCount( id,start, end);
            return his.getDoubleArchivedValues(id, count, start, end);
        }
        finally {
            if(his!=null)his.close();
        }
    }

    /**
     * 将增量数据强制归档到历史数据库中
     *
     * @param tableId 标识ID
     * @return 归档点数
     * @throws Exception
     */
    public static int flushArchivedValues(int tableId) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // Forces buffered values for the whole table to be archived and returns the number of
            // points the server reports as archived.
            return his.flushArchivedValues(tableId);
        }
        finally {
            if(his!=null)his.close();
        }
    }


    /**
     * 根据测点Id批量获取 Int 型测点的实时值
     *
     * @param ids 测点Id
     * @return 指定测点的实时值，查询无结果时返回空列表.
     * @throws Exception
     */
    public static List<IntData> getBatchIntSnapshotByIds(int[] ids) throws Exception {
        Snapshot snap = null;
        try {
            snap = new SnapshotImpl(serverPool.getServerImpl());
            Entity<IntData> result = snap.getIntSnapshots(ids);
            if (null != result) {
                return result.getList();
            }
            // Unlike getBatchDoubleSnapshotByIds and the tag-based snapshot readers, this returns
            // an empty list, not null, when nothing is found.
            return new ArrayList<>();
        }
        finally {
            if(snap!=null)snap.close();
        }
    }

    /**
     * 根据测点Id批量 获取指定测点的实时值
     *
     * @param ids 测点Id
     * @return 指定测点的实时值，查询无结果时返回null.
     * @throws Exception
     */
    public static List<DoubleData> getBatchDoubleSnapshotByIds(int[] ids) throws Exception {

        Snapshot snap = null;
        try {
            snap = new SnapshotImpl(serverPool.getServerImpl());
            Entity<DoubleData> result = snap.getDoubleSnapshots(ids);
            if (null == result) {
                return null;
            }
            return result.getList();
        }
        finally {
            if(snap!=null)snap.close();
        }
    }


    /**
     * 获取某个点按固定间隔取得的float历史数据
     *
     * @param tag      测点标识
     * @param interval 时间间隔
     * @param count    获取的数据个数
     * @param date     起始时间
     * @return 归档的DoubleData列表
     * @throws Exception
     */
    public static List<DoubleData> getFloatIntervalValues(String tag, Long interval, int count, Date date) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // Asks for count samples spaced interval apart, starting at date, rather than the
            // stored records.
            return his.getFloatIntervalValues(tag,interval, count , date);
        }
        finally {
            if(his!=null)his.close();
        }
    }




    /**
     * 查询满足过滤条件的历史归档数据
     *
     * @param tag           测点标识
     * @param filter        过滤条件
     * @param startDatetime 起始时间
     * @param endDatetime   结束时间
     * @return 返回归档的DoubleData列表，无数据时返回null
     * @throws Exception
     */
    public static List<DoubleData> getFloatArchivedValuesFilt(String tag, String filter, Date startDatetime, Date endDatetime) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // The count covers every record in the range, not just those matching the filter, and
            // serves as the upper bound for the filtered read. A zero count returns null.
            int count = his.getArchivedValuesCount(tag, startDatetime, endDatetime);
            if(count==0)return null;
            return his.getFloatArchivedValuesFilt(tag, filter, count, startDatetime, endDatetime);
        }
        finally {
            if(his!=null)his.close();
        }
    }

    /**
     * 获取多个测点的快照数据
     *
     * @param tag 测点标识数组
     * @return 测点的快照数据，跳过找不到属性的测点
     * @throws Exception
     */
    public static List<OriginalData> getSnapshotsBySourceCode(String[] tag) throws Exception {
        Snapshot snap = null;
        try {
            // A null or empty tag array is rejected before any connection is borrowed.
            if(tag==null || tag.length<=0) {
                throw new Exception("未提供需要查询的测点标识!");
            }
            snap = new SnapshotImpl(serverPool.getServerImpl());
            List<MinPoint> minPoints = searchMinPointProperty(tag);
            if(minPoints==null) {
                throw new Exception("未查询到对应的测点测数据，测点编码:"+Arrays.toString(tag));
            }
            // Keyed by id, because the snapshot results identify points by id rather than by tag
            // name.
            Map<Integer, MinPoint> minPointMap = minPoints.stream().collect(Collectors.toMap(MinPoint::getId, a -> a, (k1, k2) -> k1));
            // Snapshots are requested by tag name, and the returned ids are then matched against
            // the metadata map.
            Entity<DoubleData> entity = snap.getDoubleSnapshots(tag);
            if(entity==null) {
                throw new Exception("未查询到对应的测点测数据，测点编码:"+Arrays.toString(tag));
            }
            List<DoubleData>  dataList = entity.getList();
            List<OriginalData> resultList = new ArrayList<>();
            OriginalData originalData = null;
            // Output keeps the snapshot order. Entries whose id has no metadata are dropped, so
            // the result can be shorter than the input.
            for(DoubleData  o : dataList) {
                MinPoint minPoint= minPointMap.get(o.getId());
                if(null == minPoint) {
                    continue;
                }
                originalData = new OriginalData();
                originalData.setTag(minPoint.getTagName());
                originalData.setTime(o.getDateTime());
                originalData.setValue(o.getValue());
                resultList.add(originalData);
            }
            return resultList;
        }
        finally {
            if(snap!=null)snap.close();
        }
    }

    /**
     * 获取历史归档数据插值数据
     *
     * @param tagName 测点标识
     * @param count   插值数据个数
     * @param start   开始时间
     * @param to      结束时间
     * @return 数据列表
     * @throws Exception
     */
    public static List<OriginalData> getFloatInterpoValues(String tagName,int count, Date start, Date to) throws Exception {
        Historian his = null;
        try {
            his = new HistorianImpl(serverPool.getServerImpl());
            // Metadata comes from the tag-name overload of getPointsProperties, which supplies the
            // description that only this converter copies into setTagDesc.
            List<MinPoint> minPoints = getPointsProperties(new String[]{tagName});
            Map<Integer, MinPoint> minPointMap = minPoints.stream().collect(Collectors.toMap(MinPoint::getId, a -> a, (k1, k2) -> k1));
            // Requests count interpolated values spread between start and to, rather than the
            // stored records.
            List<DoubleData> dataList = his.getFloatInterpoValues(tagName,count, start, to);
            List<OriginalData> resultList = new ArrayList<>();

            OriginalData originalData = null;
            for(DoubleData  o : dataList) {
                MinPoint minPoint= minPointMap.get(o.getId());
                if(null == minPoint) {
                    continue;
                }
                originalData = new OriginalData();
                originalData.setTag(minPoint.getTagName());
                originalData.setTagDesc(minPoint.getDesc());
                originalData.setTime(o.getDateTime());
                originalData.setValue(o.getValue());
                resultList.add(originalData);
            }
            return resultList;
        }
        finally {
            if(his!=null)his.close();
        }
    }


    /**
     * 获取指定范围的原始历史数据
     *
     * @param tag   测点标识
     * @param start 起始时间
     * @param end   结束时间
     * @return 原始历史数据，测点不存在时返回空列表
     * @throws Exception
     */
    public static List<OriginalData> getOriginalDataByTag(String tag, Date start, Date end) throws Exception {
        // There is no service of its own here. Each helper borrows and closes its own connection,
        // so the metadata read and the data read use separate connections.
        String[] tags = {tag};
        List<MinPoint> minPoints = searchMinPointProperty(tags);
        List<OriginalData> resultList = new ArrayList<>();
        // A null or empty metadata result yields an empty list. Only the first matching point
        // decides which reader is used.
        if (minPoints != null && minPoints.size() > 0) {
            MinPoint minPoint = minPoints.get(0);
            // Boolean and all integer widths are read through the int archive reader.
            if (ValueType.RTDB_BOOL == minPoint.getValueType()
                    || ValueType.RTDB_INT16 == minPoint.getValueType()
                    || ValueType.RTDB_INT32 == minPoint.getValueType()
                    || ValueType.RTDB_INT64 == minPoint.getValueType()
            ) {
                List<IntData> intValues = getIntArchivedValuesByTag(tag, start, end);
                // A null reader result, which means no records in the range, leaves the result
                // list empty.
                if (intValues != null) {
                    for (IntData intData : intValues) {
                        OriginalData originalData = new OriginalData();
                        originalData.setTag(minPoint.getTagName());
                        originalData.setTime(intData.getDateTime());
                        originalData.setValue(intData.getValue());
                        resultList.add(originalData);
                    }
                }
            }
            else if (ValueType.RTDB_REAL32 == minPoint.getValueType()
                    || ValueType.RTDB_REAL64 == minPoint.getValueType()) {
                // Real-valued points go through the three-argument double reader, so their values
                // come back rounded to 5 decimal places.
                List<DoubleData> doubleValues = getDoubleArchivedValuesByTag(tag, start, end);
                if (doubleValues != null) {
                    for (DoubleData doubleData : doubleValues) {
                        OriginalData originalData = new OriginalData();
                        originalData.setTag(minPoint.getTagName());
                        originalData.setTime(doubleData.getDateTime());
                        originalData.setValue(doubleData.getValue());
                        resultList.add(originalData);
                    }
                }
            } else {
                // Any other value type raises an unchecked RuntimeException instead of returning
                // an empty list.
                throw new RuntimeException("暂不支持获取数据的类型：" + minPoint.getValueType());
            }

        }
        return resultList;
    }

    /**
     * 订阅数据,通过实现 RSDataChange 接口方法 run 的执行回调，在有数据发生变化时输出实时数据
     *
     * @param tags 被订阅的测点标识数组
     * @return 返回成功订阅的测点数量
     * @throws Exception
     */
    public static int subscribeSnapshots(String[] tags) throws Exception {
        Snapshot snap = null;
        try {
            // A null or empty tag array is rejected before any connection is borrowed.
            if(tags==null || tags.length<=0) {
                throw new Exception("未提供需要查询的测点标识!");
            }
            snap = new SnapshotImpl(serverPool.getServerImpl());
            List<MinPoint> minPoints = searchMinPointProperty(tags);
            if(minPoints==null) {
                throw new Exception("未查询到对应的测点测数据，测点编码:"+Arrays.toString(tags));
            }
            // The callback captures this id map, built before subscribing, to turn changed ids
            // back into tag names.
            Map<Integer, MinPoint> minPointMap = minPoints.stream().collect(Collectors.toMap(MinPoint::getId, a -> a, (k1, k2) -> k1));
            // The library invokes run with arrays of changed values. Each entry is printed to
            // standard output as tagName:value:date. The method returns the number of points the
            // library reports as subscribed.
            return snap.subscribeSnapshots(tags, new RSDataChange() {
                @Override
                public void run(RtdbData[] data) {
                    for( RtdbData rtdbData:data){
                        MinPoint minPoint = minPointMap.get(rtdbData.getId());
                        System.out.println(minPoint.getTagName()+":"+rtdbData.getValue()+":"+rtdbData.getDate());
                    }
                }
            });
        }
        finally {
            // The Snapshot service is closed as soon as subscribeSnapshots returns, in the same
            // way as the other methods.
            if(snap!=null)snap.close();
        }
    }

}
