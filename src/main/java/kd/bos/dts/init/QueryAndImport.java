/*
 * Streams the rows of one configured entity out of its database in batches and hands them to a
 * consumer for synchronization to a destination. importData reads the entity metadata to map field
 * names to columns, picks an ascending timing-sequence field and resumes after the saved progress.
 * It then chooses row generators: a metadata-table generator for business-db destinations, or
 * main-table, multi-language and entry generators otherwise. Each source row goes to every
 * generator, and every batchSize rows accept drains them to the consumer inside a progress
 * begin/end bracket, then logs and clears them. A full sync of a sharded table walks the shard
 * indexes in ascending order through a thread-bound shard-index context.
 */
package kd.bos.dts.init;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.DataCacheReader;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.DtsUtils;
import kd.bos.dts.RowInfo;
import kd.bos.dts.define.DestinationRuleConfig;
import kd.bos.dts.exception.ApplyException;
import kd.bos.dts.exception.DtsErrorCode;
import kd.bos.dts.exception.ExceptionLogger;
import kd.bos.dts.init.async.AsyncInitializeImport;
import kd.bos.dts.latch.BatchLatchFactory;
import kd.bos.dts.log.DtsStatusReporterFactory;
import kd.bos.dts.log.DtsStatusType;
import kd.bos.dts.oplog.Oplog;
import kd.bos.dts.oplog.Status;
import kd.bos.dts.rateofprogress.Rateofprogress;
import kd.bos.dts.rateofprogress.RateofprogressFactory;
import kd.bos.dts.rateofprogress.RateofprogressInfo;
import kd.bos.dts.retry.DtsRetryContext;
import kd.bos.dts.retry.Retry;
import kd.bos.dts.retry.RetrySourceType;
import kd.bos.dts.syncconfig.SyncConfigInfo;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.DestinationType;
import kd.bos.orm.datasync.OperationType;
import kd.bos.orm.datasync.agent.MetaTable;
import kd.bos.orm.datasync.agent.RelationTablesCache;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.hint.NoShardingHint;
import kd.bos.xdb.tablemanager.TableManager;
import kd.bos.xdb.tablemanager.TableName;

public class QueryAndImport {

	private QueryAndImport() {

	}
	
	/**
	 * Holder idiom: the single instance is created when Holder is first loaded, on the first get()
	 * call; the class has no fields, so callers share no mutable state through it.
	 */
	public static QueryAndImport get() {
		return Holder.instance;
	}
	
	private static class Holder{
		private static QueryAndImport instance = new QueryAndImport();
	}
	
	
	/**
	 * Returns "*" when the configured field list is null, blank or "*"; otherwise it dedupes the
	 * configured fields and adds the key and every order-by column. Because a HashSet is used, the
	 * configured order is not kept. Example: fields "a,b", pk "id", orderBys "ts asc " gives the
	 * set {a,b,id,ts}, joined in hash order.
	 */
	private String assembleSelectFields(SyncConfigInfo scinfo, String pk, String orderBys) {
		
		String fieldsStr = scinfo.getEntityfields();
		if (fieldsStr == null || fieldsStr.trim().length() == 0 || "*".equals(fieldsStr)) {
			fieldsStr = "*";
		}else {
			// 在配置字段基础上补充主键和排序字段
			Set<String> fieldSet = new HashSet<>(4);
			String[] split = fieldsStr.split(",");
			for (String s : split) {
				if (!StringUtils.isEmpty(s)) {
					fieldSet.add(s);
				}
			}
			if(pk != null) {
				fieldSet.add(pk);
			}
			if(orderBys != null) {
				String[] appendFields = orderBys.split(",");
				for (String appendField : appendFields) {
					// Keeps only the column part of each order-by clause: "ts asc " splits on
					// spaces to "ts", "asc", and "ts" is added.
					fieldSet.add(appendField.split(" ")[0].trim());
				}
			}
			fieldsStr = fieldSet.stream().collect(Collectors.joining(","));
		}
		
		return fieldsStr;
	}

	/**
	 * 不用ORM，直接查DB
	 * @param scinfo 同步配置
	 * @param pk 主键
	 * @param where 过滤条件
	 * @param orderBys 排序字段
	 * @param params 过滤条件的参数
	 * @return 结果集
	 */
	private DataSet getSourceDb(SyncConfigInfo scinfo, ISimpleProperty pk, String where, String orderBys, Object... params) {

		String entityNumber = scinfo.getEntitynumber();

		// The entity's table alias, lowercased, is the physical base table name used in the raw
		// SQL.
		DynamicObjectType entityType = DataCacheReader.get().getDataEntityType(entityNumber);
		String mainTableName = entityType.getAlias().toLowerCase();

		// The shard index is bound to the thread by the loop in importData; -1 means query the
		// base table, any other value selects that physical sharding table.
		long shardIndex = DtsShardIndexContext.getShardIndex();
		String tableName;
		if (shardIndex == -1) {
			tableName = mainTableName;
		} else {
			tableName = TableName.of(mainTableName).getShardingTable(shardIndex);
		}

		String pkField = null;
		// The raw SQL path needs the key's database column alias, while the ORM path in getSource
		// uses the property name.
		if (pk != null) {
			pkField = pk.getAlias();
		}
		String fieldsStr = assembleSelectFields(scinfo, pkField, orderBys);

		StringBuilder sql = new StringBuilder();
		sql.append("select ").append(fieldsStr).append(" from ").append(tableName);
		if (where != null) {
			// The where text comes from importData as "column cp ?", and params supplies the value
			// bound to that placeholder.
			sql.append(" where ").append(where);
		}
		if (orderBys != null) {
			sql.append(" order by ").append(orderBys);
		}

		// 修改SQL加不分表提示
		String querySql = NoShardingHint.genNoShardingSQL(sql.toString());

		return DB.queryDataSet("QueryAndImporyBd", DBRoute.of(entityType.getDBRouteKey()), querySql, params);
	}

	/**
	 * 走ORM获取数据集
	 * @param scinfo 同步配置
	 * @param pk 主键
	 * @param filters 过滤条件
	 * @param orderBys 排序字段
	 * @return 结果集
	 */
	private DataSet getSource(SyncConfigInfo scinfo, ISimpleProperty pk, QFilter[] filters, String orderBys) {

		String entityNumber = scinfo.getEntitynumber();

		String pkField = null;
		if(pk != null) {
			// The ORM query works with entity property names, so the key is added by name rather
			// than by its column alias.
			pkField = pk.getName();
		}
		String fieldsStr = assembleSelectFields(scinfo, pkField, orderBys);

		return getSource(DestinationType.getType(scinfo.getDestinationtype()), entityNumber, fieldsStr, filters, orderBys);
	}

	private DataSet getSource(DestinationType destinationType, String entityNumber, String fieldsStr, QFilter[] filters, String orderBys) {
		ORM orm = ORM.create();
		// For business-db destinations, the ORM hint turns field conversion off.
		if (DestinationType.BUSINESSDB == destinationType) {
			orm.hint().$setConvertField(false);
		}

		if (orderBys != null) {
			return orm.queryDataSet(entityNumber, entityNumber, fieldsStr, filters, orderBys);

		} else {
			return orm.queryDataSet(entityNumber, entityNumber, fieldsStr, filters);
		}
	}

	/**
	 * Full-sync entry point. When the key is a BIGINT and no timing field is configured, it sets
	 * the key as the timing field on scinfo, so rows are read in key order and progress can resume
	 * from the last key. It passes no filters and init=true.
	 */
	public void initImportData(DestinationTransRule destinationTransRule, SyncConfigInfo scinfo, int batchSize, Consumer<List<RowInfo>> consumer) {
		String entityNumber = scinfo.getEntitynumber();

		// 设置流水字段
		DynamicObjectType entityType = DataCacheReader.get().getDataEntityType(entityNumber);
		ISimpleProperty pk = entityType.getPrimaryKey();
		// 主键为长整型则设置主键字段为时序字段
		if (Types.BIGINT == pk.getDbType() && null == scinfo.getTimingSequenceField()) {
			scinfo.setTimingSequenceField(pk.getName());
		}

		importData(destinationTransRule, scinfo, batchSize, consumer, null, true);
	}

	/**
	 * Incremental entry point: the caller's filters are used, and init=false makes the timing
	 * field "", so no ordering or progress resume applies.
	 */
	public void importData(DestinationTransRule destination, SyncConfigInfo scinfo, int batchSize, Consumer<List<RowInfo>> consumer, QFilter[] filters) {
		importData(destination, scinfo, batchSize, consumer, filters, false);
	}

	/**
	 * * 查询DB或者ORM -----> 实体行生成器
	 * @param destination 目标
	 * @param scinfo 同步配置信息
	 * @param batchSize 批次记录数
	 * @param consumer 发送到下一层处理的消费者函数
	 * @param filters 查询条件
	 * @param init true 全量同步执行； false 增量同步执行
	 */
	private void importData(DestinationTransRule destination, SyncConfigInfo scinfo, int batchSize, Consumer<List<RowInfo>> consumer, QFilter[] filters, boolean init) {

		String entityNumber = scinfo.getEntitynumber();
		String messageid = scinfo.getInnerId();

		String destinationType = destination.getType().getName();
		String entityKey = DtsUtils.getEntitySplitKey(entityNumber, destinationType, 
				destination.getRegion(), destination.getMappingrule());
		//主表名称
		DynamicObjectType entityType = DataCacheReader.get().getDataEntityType(entityNumber);
		String mainTableName = entityType.getAlias().toLowerCase();
		//获取主键
		ISimpleProperty pk = entityType.getPrimaryKey();
		//同步字段  key=字段标识名称，value=字段的数据库名称
		Map<String, String> fieldsMap = new HashMap<String, String>();
		Map<String, String> mulitfieldsMap = new HashMap<String, String>();
		AtomicBoolean hasMultiField = new AtomicBoolean(false);
		Set<String> fields = new HashSet<String>();
		String entityFieldsStr = scinfo.getEntityfields();
		// A selection list applies only when not all fields are wanted; an empty result means
		// every multi-language field is included.
		if(entityFieldsStr != null && !scinfo.isAllFields()) {
			String[] split = entityFieldsStr.split(",");
			for (String f : split) {
				if (!StringUtils.isEmpty(f)) {
					fields.add(f);
				}
			}
		}
		List<Object> other = new ArrayList<Object>();
		// Collection properties are set aside in other for entry handling. Multi-language text
		// properties go to mulitfieldsMap with lowercased aliases and also to fieldsMap when
		// isGLField holds. Every other simple property goes to fieldsMap with its alias unchanged,
		// whatever the selection list says.
		entityType.getProperties().forEach(v -> {
			if (!(v instanceof DynamicCollectionProperty)) {
				String k = v.getName();
				try {
					// The property class is looked up by name at runtime; if the lookup fails, the
					// error is wrapped in a KDException.
					if (Class.forName("kd.bos.entity.property.MuliLangTextProp").isAssignableFrom(v.getClass())) {
						if (fields.isEmpty() || fields.contains(k)) {
							hasMultiField.set(true);
							mulitfieldsMap.put(k, v.getAlias().toLowerCase());
							//非dbIgnore的多语言文本字段同时作为主表字段同步
							if (isGLField(entityType, k)) {
								fieldsMap.put(k, v.getAlias().toLowerCase());
							}
						}
					}else{
						fieldsMap.put(k, v.getAlias());
					}
				} catch (Exception ex) {
					throw new KDException(ex, DtsErrorCode.dtserror, new Object[] {"MuliLangTextProp not found"});
				}
			} else {
				other.add(v);
			}
		});
		// The key is always put into the map, so the main-row generator can always read it.
		fieldsMap.put(pk.getName(), pk.getAlias());
		final boolean isBdSync = destination.getType() == DestinationType.BUSINESSDB;
		String orderBy = null;
		String where = null;
		Object[] whereParams = {};
		// Only a full sync uses a timing field; incremental runs get "", which skips the whole
		// progress block below.
		String timingSequenceField = init ? scinfo.getTimingSequenceField() : "";
		Rateofprogress rateofprogress = RateofprogressFactory.get(entityKey);
		//获取进度
		RateofprogressInfo rateInfo = rateofprogress.getRatePosition();
		String dbTimingSequenceField = null;
		//处理时序字段的逻辑
		if(StringUtils.isNotEmpty(timingSequenceField)) {
			// 需要求出数据库中主表同步字段实际对应的字段名称
			dbTimingSequenceField = fieldsMap.get(timingSequenceField);
			if (dbTimingSequenceField == null) {
				for (Map.Entry<String, String> entry : fieldsMap.entrySet()) {
					if (entry.getKey().equalsIgnoreCase(timingSequenceField)) {
						dbTimingSequenceField = entry.getValue();
						break;
					}
				}
			}
			// Example: timing field "id" with column "fid" orders by "fid asc " for business-db
			// sync and by "id asc " otherwise.
			orderBy = isBdSync ? dbTimingSequenceField : timingSequenceField;
			orderBy += " asc ";
			// The resume rule. A saved high value means the last batch finished, so reading
			// restarts strictly after it. A low value with no high means a batch began but never
			// ended, so reading restarts at that low value inclusive. The retry entries recorded
			// for that batch's ids are deleted because those rows will be read again.
			if(rateInfo != null && (rateInfo.getLowObject() != null || rateInfo.getHighObject() != null)){
				Object  curTimingSequenceValue = null;
				String cp = null;
				if(rateInfo.getHighObject() != null){
					//自上次最大进度开始
					curTimingSequenceValue = rateInfo.getHighObject();
					cp = ">";
				}else { //highObject == null && lowObject != null
					curTimingSequenceValue = rateInfo.getLowObject();
					cp = ">=";
					//清除上次已同步异常记录
					List<Object> idsNeedRemove = rateInfo.getIds();
					Retry.get().delete(destination, entityNumber, idsNeedRemove, batchSize);
				}

				// The raw SQL path gets a placeholder condition, while the ORM path gets a single
				// QFilter that replaces any incoming filters.
				if (isBdSync) {
					where = dbTimingSequenceField + " " + cp + " ?";
					whereParams = new Object[] { curTimingSequenceValue };
				} else {
					QFilter filter = new QFilter(timingSequenceField, cp, curTimingSequenceValue);
					filters = new QFilter[] { filter };
				}
			}
		}

		List<AbstractRowGenerator> rowGenerators = new ArrayList<AbstractRowGenerator>();
		QueryGenRow rowGen = null;

		// udp同步
		if (isBdSync) {
			rowGenerators.clear();
			// This generator only follows the key and timing column. With consumData false it is
			// used for batch low/high values and the key list, not for sending data.
			if (init && StringUtils.isNotEmpty(timingSequenceField)) {
				Map<String, String> rateMap = new HashMap<String, String>();
				rateMap.put(dbTimingSequenceField, dbTimingSequenceField);
				rowGen = new QueryGenRow(entityNumber, mainTableName, pk.getAlias(), rateMap, dbTimingSequenceField);
				rowGen.setConsumData(false);
				rowGenerators.add(rowGen);
			}
			Map<String, MetaTable> metaTableMap = RelationTablesCache.get().getMetaTableMap(entityNumber);
			MetaTable mainMetaTable = metaTableMap.get(mainTableName.toLowerCase());
			// A full sync reads raw columns, so the key alias is used; an incremental run reads
			// through the ORM, so the key name is used.
			rowGenerators.add(new QueryGenRowMetaTable(mainMetaTable, entityNumber, entityType.getDBRouteKey(), init ? pk.getAlias() : pk.getName()));

			Set<String> entityFields = new HashSet<>(1);
			if (init) {
				entityFields.add(pk.getAlias());
				if(StringUtils.isNotEmpty(dbTimingSequenceField)) {
					entityFields.add(dbTimingSequenceField);
				}
			} else {
				entityFields.add(pk.getName());
				if(StringUtils.isNotEmpty(timingSequenceField)) {
					entityFields.add(timingSequenceField);
				}
			}
			// Records on scinfo the key and timing columns: DB aliases on a full sync, property
			// names on an incremental run.
			scinfo.setConfiggedEntityfields(String.join(",", entityFields));

		} else {
			// Generators run in list order for each row and are drained in that order in accept:
			// main row first, then multi-language rows, then entry rows.
			rowGen = new QueryGenRow(entityNumber, mainTableName, pk.getName(), fieldsMap, timingSequenceField);
			rowGenerators.add(rowGen);
			if (hasMultiField.get()) {
				//多语言字段
				rowGenerators.add(new QueryGenRowMulitWithSqlQuery(mainTableName, entityType, mulitfieldsMap, pk));
			}

			other.forEach(v -> {
				try {
					// Entry generators are created only for entry properties whose item type has a
					// non-empty table alias.
					if (Class.forName("kd.bos.entity.property.EntryProp").isAssignableFrom(v.getClass())) {
						String alias = ((DynamicCollectionProperty) v).getItemType().getAlias();
						if (alias != null && alias.length() > 0) {
							//分录
							rowGenerators
									.addAll(QueryGenRowEntry.createRowGenerators((DynamicCollectionProperty) v, pk));
						}
					}
				} catch (Exception ex) {
					throw new KDException(ex, DtsErrorCode.dtserror, new Object[] {"EntryProp not found"});
				}

			});
		}

		DestinationRuleConfig entityRuleConfig = DestinationRuleConfig.get(entityNumber, destination);
		
		// Handles a failed batch. Thread.interrupted() clears the thread's interrupt flag before
		// the logging and retry calls. The failed ids are logged and reported. Then they are
		// marked failed when the run comes from async-sent retries, left alone for background-task
		// retries, and queued for retry in all other cases.
		Consumer<ApplyException> logOp = ex -> {
			Thread.interrupted();
			//记录失败日志
			List<Object> ids = ex.getErrorIds();
			String msg = ex.getMsg() + ",failureIds:" + ids;

			Oplog.get().error(destinationType + "-" + destination.getRegion(), "initImport", entityNumber, ids.size(), msg);
			DtsStatusReporterFactory.get().confInitCountReportError(ex, entityRuleConfig, ids.size(), "initImport");

			if (DtsRetryContext.isSource(RetrySourceType.ASYNCSENDED)) {
				Retry.get().failedForRetryIds(destination, entityNumber, ids);
			}else if(!DtsRetryContext.isSource(RetrySourceType.BACKGROUNDTASK)) {
				//来自后台任务重试的失败不再重新发送
				Retry.get().send(destination, entityNumber, ids);
			}
		};

		int total = 0;
		long shardIndex = -1;
		String routeKey = entityType.getDBRouteKey();

		//仅初始化时对分表进行循环轮询
		if (init && DB.isSharded(mainTableName)) {
			// 从上次进度所在的分表继续
			if (rateInfo != null && rateInfo.getShardIndex() != null) {
				shardIndex = rateInfo.getShardIndex();
			} else {
				// 全量同步首次从头开始
				shardIndex = getFirstShardingIndex(DBRoute.of(routeKey), mainTableName);
			}
		} else {
			shardIndex = -1;
		}

		// The do-while runs at least once. try-with-resources binds shardIndex to the thread for
		// getSourceDb and getShardIndexOfProgress, and unbinds it before the next shard.
		do {
			// ----------------set shardindex----------------------
			try (DtsShardIndexContext shardIndexContext = DtsShardIndexContext.create(shardIndex)) {
				// These locals are copied because the lambdas need effectively final values, and
				// where, whereParams and filters are reassigned at the end of each shard.
				String localOrderBy = orderBy;
				Supplier<DataSet> valueSupplier;
				// Only a full business-db sync uses raw SQL; every other case, including
				// incremental business-db, goes through the ORM.
				if (isBdSync && init) {
					String localWhere = where;
					Object[] localWhereParams = whereParams;
					valueSupplier = () -> getSourceDb(scinfo, pk, localWhere, localOrderBy, localWhereParams);
				} else {
					QFilter[] localFilters = filters;
					valueSupplier = () -> getSource(scinfo, pk, localFilters, localOrderBy);
				}

				try (DataSet ds = valueSupplier.get()) {
					RowMeta rowMeta = ds.getRowMeta();
					String[] fieldNames = rowMeta.getFieldNames();
					// i counts rows since the last flush, while total keeps counting across all
					// shards.
					int i = 0;
					while (ds.hasNext()) {
						Row r = ds.next();
						//各生成器生成行数据
						rowGenerators.forEach(generator -> {
							generator.gen(r, fieldNames);
						});
						total++;
						i++;
						// Example: with batchSize 1000 and 2500 rows, flushes happen at 1000 and
						// 2000, and the remaining 500 are sent by the tail block after the loop;
						// total ends at 2500.
						if (i >= batchSize) {
							//可以执行发送任务
							accept(entityKey, consumer, rowGenerators, rowGen, logOp, destination);
							// The log text is built before clearing, because getRateOfProgress
							// reads the batch low/high values from rowGen.
							String filterdesc = Status.have_sync_initdata + ":" + getShardIndexOfProgress() + "curTotal=" + total + ";size=" + i
									+ getFiltersDesc(filters) + getRateOfProgress(rowGen);
							if (StringUtils.isNotEmpty(messageid)) {
								filterdesc = "messageid: " + messageid + "," + filterdesc;
							}
							Oplog.get().recordInitImport(destinationType + "-" + destination.getRegion(),
									OperationType.INSERT.getName(), entityNumber, filterdesc);
							DtsStatusReporterFactory.get().confInitCountReport(entityRuleConfig,
									OperationType.INSERT.getName(), DtsStatusType.CONFIG_DOINIT_COUNT, total, filterdesc);

							// 将处理成功的数据从内存中清理以节约内存
							rowGenerators.forEach(generator -> generator.clear());
							i = 0;
						}
					}
					// Sends the final partial batch; nothing is sent when the row count was an
					// exact multiple of batchSize.
					if (i > 0) {
						accept(entityKey, consumer, rowGenerators, rowGen, logOp, destination);
						String filterdesc = Status.have_sync_initdata + ":" + getShardIndexOfProgress() + "curTotal=" + total + ";size=" + i + getFiltersDesc(filters) + getRateOfProgress(rowGen);
						if (StringUtils.isNotEmpty(messageid)) {
							filterdesc = "messageid: " + messageid + ";" + filterdesc;
						}
						Oplog.get().recordInitImport(destinationType + "-" + destination.getRegion(), OperationType.INSERT.getName(), entityNumber, filterdesc);
						DtsStatusReporterFactory.get().confInitCountReport(entityRuleConfig, OperationType.INSERT.getName(), DtsStatusType.CONFIG_DOINIT_COUNT, total, filterdesc);

						// 将处理成功的数据从内存中清理以节约内存
						rowGenerators.forEach(generator -> generator.clear());
					}
				}
			}

			if (init && DB.isSharded(mainTableName)) {
				// Returns the next ascending shard index, or -1 after the last one, which ends the
				// loop.
				shardIndex = getNextShardingIndex(DBRoute.of(routeKey), mainTableName, shardIndex);
				// The saved progress belongs to the shard it was read in, so later shards are read whole.
				where = null;
				whereParams = new Object[0];
				filters = null;
			}

		} while (shardIndex != -1);

		// 处理完毕后清理该同步配置对应的进度对象
		RateofprogressFactory.get(entityKey).clear();
	}

	private void accept(String entityKey, Consumer<List<RowInfo>> consumer, List<AbstractRowGenerator> rowGenerators, QueryGenRow rowGen, Consumer<ApplyException> logOp, DestinationTransRule destination) {
		
		// With a timing field, begin stores the batch low value and a copy of its keys before
		// consuming, and end stores the high value afterward. If an ApplyException skips end, only
		// low is saved, and the next run takes the inclusive ">=" branch in importData. Other
		// exceptions propagate out of importData.
		if (rowGen != null && rowGen.hasTimingSequenceField()) {
			List<Object> pkList = new ArrayList<Object>();
			pkList.addAll(rowGen.getPKList());
			Object low = rowGen.getBatchLowTimeSeqValue();
			Object high = rowGen.getBatchHighTimeSeqValue();
			Rateofprogress rateofprogress = RateofprogressFactory.get(entityKey);
			try {
				rateofprogress.begin(low, pkList);
				rowGenerators.forEach(v -> {
					v.consumDatas(consumer);
				});
				rateofprogress.end(high);
			} catch (ApplyException e) {
				logOp.accept(e);
			}
		}else {
			try {
				rowGenerators.forEach(v -> {
					v.consumDatas(consumer);
				});
			} catch (ApplyException e) {
				logOp.accept(e);
			}
		}
	}

	private void send(List<AbstractRowGenerator> rowGenerators, DestinationTransRule destination, String entityKey, int batchCount) {
		// The batch id is the 25 UUID characters at positions 1 to 25; the produced count is
		// registered on the entity's latch after the async send is handed off.
		String batchId = UUID.randomUUID().toString().substring(1, 26);
		AsyncInitializeImport.get().send(batchId, rowGenerators, destination, entityKey, batchCount);
		BatchLatchFactory.get(entityKey).countProduce(batchId, batchCount);
	}

	/**
	 * Builds ";filter=[f1,f2]", or ";filter=[]" for null. Once the text passes 256 characters it
	 * is cut to 256 and later filters are dropped.
	 */
	private String getFiltersDesc(QFilter[] filters) {

		StringBuilder sb = new StringBuilder();
		sb.append(";filter=");
		sb.append("[");
		StringBuilder filterStr = new StringBuilder();
		if (null != filters) {
			for (int i = 0; i < filters.length; i++) {
				filterStr.append(filters[i].toString());
				if(filterStr.length() > 256) {
					filterStr.setLength(256);
					break;
				}
				if (i != filters.length - 1) {
					filterStr.append(",");
				}
			}
		}
		return sb.append(filterStr).append("]").toString();
	}

	private String getShardIndexOfProgress() {
		StringBuilder sb = new StringBuilder();
		// Yields "shardIndex=3;" while shard 3 is bound to the thread, and an empty string for
		// unsharded reads.
		long shardIndex = DtsShardIndexContext.getShardIndex();
		if(shardIndex != -1) {
			sb.append("shardIndex=").append(shardIndex).append(";");
		}
		return sb.toString();
	}

	private String getRateOfProgress(QueryGenRow rowGen) {
		StringBuilder sb = new StringBuilder();

		// Example output: ";id=[from=10,to=99]" for a batch whose timing values ran from 10 to 99;
		// empty when no timing field is tracked.
		if (rowGen != null && rowGen.hasTimingSequenceField()) {
			sb.append(";");
			sb.append(rowGen.getTimingSequenceField());
			sb.append("=[");

			Object low = rowGen.getBatchLowTimeSeqValue();
			sb.append("from=").append(low);

			Object high = rowGen.getBatchHighTimeSeqValue();
			sb.append(",to=").append(high);
			sb.append("]");
		}
		return sb.toString();
	}

	private final long getFirstShardingIndex(DBRoute route, String tablename) {
		List<Long> indexList = getShardingIndexs(route, tablename);
		// -1 signals no shards, which the caller treats as a single read of the base table.
		if (indexList.isEmpty()) {
			return -1;
		}
		return indexList.get(0);
	}

	private final long getNextShardingIndex(DBRoute route, String tablename, long curIndex) {

		List<Long> indexList = getShardingIndexs(route, tablename);
		if (indexList.isEmpty()) {
			return -1;
		}

		int size = indexList.size();

		// Finds where the current index sits in the sorted list, then returns the entry after it.
		int curPosition = 0;
		for (int i = 0; i < size; i++) {

			if (indexList.get(i) == curIndex) {
				curPosition = i;
				break;
			}
		}
		if (curPosition < size - 1) {
			return indexList.get(curPosition + 1);
		}
		return -1;
	}

	private final List<Long> getShardingIndexs(DBRoute route, String tablename) {

		// Sharding indexes are looked up only when XDB is enabled. Physical table names are parsed
		// into indexes and sorted ascending, so shards are walked in numeric order.
		if (DB.isXDBEnable()) { // 启用分库分表
			try {
				return DB.__setupExtContextForUsingXdbTableManager(route, false, () -> {
					List<Long> indexList = new ArrayList<Long>(1);
					TableManager tm = XDBConfig.getTableManager();
					// 获取表的分表信息
					List<String> shardingTables = Arrays.asList(tm.getShardingTable(tablename));
					shardingTables
							.forEach(item -> indexList.add(TableName.of(item).getShardingIndex()));
					// 分表索引升序排列
					Collections.sort(indexList);
					return indexList;
				});
			} catch (Exception e) {
				ExceptionLogger.log(Oplog.class, "dtslog:" + ExceptionLogger.getStack(e));
			}
		}

		return new ArrayList<Long>(1);
	}

	/**
	 * 判断是否为总账字段
	 */
	private boolean isGLField(IDataEntityType mainDT, String propertyName) {
		// True only when the named property exists on the entity and is not marked dbIgnore; a
		// null entity type gives false.
		if (mainDT != null) {
			IDataEntityProperty property = (IDataEntityProperty) mainDT.getProperties().get(propertyName);
			ISimpleProperty mainProperty = (ISimpleProperty) property;
			if (mainProperty != null && !mainProperty.isDbIgnore() && !property.isDbIgnore()) {
				return true;
			}
		}
		return false;
	}
}
