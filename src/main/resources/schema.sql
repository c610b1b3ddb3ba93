-- Tables of the entities that the sync service reads and writes, in the host platform stand-in's
-- convention: entity x is t_x, property p is fp, a reference p is fpid, entries and multi-select
-- rows are child tables whose fid references their parent. History-model base data keep a
-- current row (fiscurrentversion '1', fid = fboid) and version rows ('0').
create sequence seq_id start with 100000;

create table t_bos_user (fid bigint primary key, fname varchar(50));
create table t_bos_org (fid bigint primary key, fname varchar(50));
create table t_bos_coderule (fid bigint primary key, fbizobject varchar(50), fprefix varchar(20));
create table t_bd_country (fid bigint primary key, fname varchar(50));
create table t_bd_currency (fid bigint primary key, fname varchar(50), famtprecision int);
create table t_hrpi_employee (fid bigint primary key, fname varchar(50));

create table t_hsbs_calfrequency (fid bigint primary key, fname varchar(50));
create table t_hsbs_calperiodtype (fid bigint primary key, fname varchar(50),
	fcalfrequencyid bigint references t_hsbs_calfrequency);
create table t_hsbs_calperiod (fid bigint primary key, fname varchar(50), fperiodtypeid bigint,
	fstatus char(1), fenable char(1), fstartdate date, fenddate date, fratedate date, fperioddate date,
	fpaydate date, fperiodcalfrequencyid bigint references t_hsbs_calfrequency, ftaxstartdate date,
	ftaxenddate date);

create table t_hsbs_datatype (fid bigint primary key, fname varchar(50));
create table t_hsbs_dataprecision (fid bigint primary key, fname varchar(50), fscale int);
create table t_hsbs_dataround (fid bigint primary key, fname varchar(50), froundingmode varchar(20));
create table t_hsbs_salaryitem (fid bigint primary key, fnumber varchar(50), fname varchar(50),
	fenable char(1), fdatatypeid bigint references t_hsbs_datatype,
	fdataprecisionid bigint references t_hsbs_dataprecision, fdataroundid bigint references t_hsbs_dataround);
create table t_hsbs_bizitem (fid bigint primary key, fnumber varchar(50), fname varchar(50),
	fdatatypeid bigint references t_hsbs_datatype, fscalelimit int);
create table t_hsbs_supportitem (fid bigint primary key, fnumber varchar(50), fname varchar(50),
	fdatatypeid bigint references t_hsbs_datatype,
	fdataprecisionid bigint references t_hsbs_dataprecision, fdataroundid bigint references t_hsbs_dataround);
create table t_hsbs_fetchitem (fid bigint primary key, fnumber varchar(50), fname varchar(50),
	fdatatypeid bigint references t_hsbs_datatype,
	fdataprecisionid bigint references t_hsbs_dataprecision, fdataroundid bigint references t_hsbs_dataround);

create table t_hsas_calrule (fid bigint primary key, fboid bigint, fiscurrentversion char(1),
	fdatastatus char(1), fbsed date, fbsled date, fname varchar(50), fopentaxcal char(1));
create table t_calruleitementry (fentryid bigint primary key, fseq int, fid bigint references t_hsas_calrule,
	fsalaryitemid bigint references t_hsbs_salaryitem);
create table t_hsas_callistview (fid bigint primary key, fboid bigint, fiscurrentversion char(1),
	fdatastatus char(1), fname varchar(50));
create table t_hsas_payrollscene (fid bigint primary key, fboid bigint, fiscurrentversion char(1),
	fdatastatus char(1), fname varchar(50), fcalruleid bigint references t_hsas_calrule,
	fcallistviewid bigint references t_hsas_callistview, faftercal char(1), fisenableatt boolean,
	fperiodtypeid bigint references t_hsbs_calperiodtype, fmatchattperiod char(1));
create table t_hsas_payrollgrp (fid bigint primary key, fboid bigint, fiscurrentversion char(1),
	fdatastatus char(1), fbsed date, fbsled date, fnumber varchar(50), fname varchar(50),
	forgid bigint references t_bos_org, fcountryid bigint references t_bd_country, fstatus char(1),
	fenable char(1), fcreatetime timestamp);
create table t_payrollsceneentry (fentryid bigint primary key, fseq int, fid bigint references t_hsas_payrollgrp,
	fpayrollsceneid bigint references t_hsas_payrollscene);
create table t_hsas_salaryfile (fid bigint primary key, fboid bigint, fiscurrentversion char(1),
	fdatastatus char(1), fbsed date, fbsled date, fnumber varchar(50),
	femployeeid bigint references t_hrpi_employee, fpayrollgroupid bigint references t_hsas_payrollgrp);

create table t_hsas_calpayrolltask (fid bigint primary key, fmasterid bigint, fnumber varchar(50),
	fname varchar(100), fcalcount int, fpayrollgroupid bigint references t_hsas_payrollgrp,
	fpayrollgroupvid bigint references t_hsas_payrollgrp, fcountryid bigint references t_bd_country,
	forgid bigint references t_bos_org, fpayrollsceneid bigint references t_hsas_payrollscene,
	fpayrollscenevid bigint references t_hsas_payrollscene, fcalruleid bigint references t_hsas_calrule,
	fcalrulevid bigint references t_hsas_calrule, faftercal char(1),
	fcallistviewvid bigint references t_hsas_callistview, fishandleproration char(1), fcalpersoncount int,
	fhandlestate char(1), fviewdetailfield char(1), ftasktype char(1), fislimitadd boolean,
	fisautoaddperson boolean, ftasknewtplhis bigint, ftasknewmethod char(1), ftaskstatus char(1),
	fperiodid bigint references t_hsbs_calperiod, fperiodtypeid bigint references t_hsbs_calperiodtype,
	fcalfrequencyid bigint references t_hsbs_calfrequency, fstartdate date, fenddate date,
	fexratedate date, fpaydate date, fpayrollyear int, fpayrollmonth int, fpayrolldate date,
	fpayrollyearshow date, fattstartdate date, fattenddate date, ftaxstartdate date, ftaxenddate date,
	fremark varchar(100), fcreatorid bigint references t_bos_user, fcreatetime timestamp,
	fmodifierid bigint references t_bos_user, fmodifytime timestamp, fstatus char(1),
	fdisablerid bigint references t_bos_user, fdisabledate timestamp, fenable char(1), findex int,
	fissyspreset char(1));
create table t_tracker (fpkid bigint primary key, fid bigint references t_hsas_calpayrolltask,
	fbasedataid bigint references t_bos_user);

create table t_hsas_calperson (fid bigint primary key, femployeeid bigint references t_hrpi_employee,
	forgid bigint references t_bos_org, fcurrencyid bigint references t_bd_currency,
	fpayrollgroupid bigint references t_hsas_payrollgrp, fpayrollsceneid bigint references t_hsas_payrollscene,
	fperiodtypeid bigint references t_hsbs_calperiodtype, fcalruleid bigint references t_hsas_calrule,
	fcalfrequencyid bigint references t_hsbs_calfrequency, fstartdate date, fenddate date, fcalcount int,
	fcalresult_tag varchar(2000), fcaltaskid bigint references t_hsas_calpayrolltask,
	fcalperiodid bigint references t_hsbs_calperiod, fbelongperiod date, fcalresultid bigint,
	faddfiletype char(1), fiscalresult boolean, fisproration boolean, fretrocal char(1), fcalstatus char(1),
	fpaystatus char(1), fallotstatus char(1), fsalaryfileid bigint references t_hsas_salaryfile,
	fsalaryfilevid bigint references t_hsas_salaryfile);

create table t_hsas_caltable (fid bigint primary key, fcaltaskid bigint references t_hsas_calpayrolltask,
	fcalpersonid bigint, forgid bigint references t_bos_org, fbelongperiod date,
	fcalperiodid bigint references t_hsbs_calperiod, fmodifytime timestamp,
	fmodifierid bigint references t_bos_user);
create table t_hsas_caltableentry (fentryid bigint primary key, fseq int, fid bigint references t_hsas_caltable,
	fsalaryitemid bigint references t_hsbs_salaryitem, fslstartdate date, fslenddate date,
	fresultcover boolean, ftextvalue varchar(200), fdatevalue date, fnumvalue decimal(23, 10),
	fcalamountvalue decimal(23, 10), foriamountvalue decimal(23, 10), fexratevalue decimal(23, 10),
	fexratetype char(1));
create table t_hsas_calbsentry (fentryid bigint primary key, fseq int, fid bigint references t_hsas_caltable,
	fbizitemid bigint references t_hsbs_bizitem, fbsstartdate date, fbsenddate date,
	fbizitemtype varchar(50), fbstextvalue varchar(200), fbsdatevalue date, fbsnumvalue decimal(23, 10),
	fbscalamountvalue decimal(23, 10), fbsoriamountvalue decimal(23, 10), fbsexratevalue decimal(23, 10),
	fbsexratetype char(1));
create table t_hsas_calspentry (fentryid bigint primary key, fseq int, fid bigint references t_hsas_caltable,
	fsupportitemid bigint references t_hsbs_supportitem, fspstartdate date, fspenddate date,
	fsptextvalue varchar(200), fspdatevalue date, fspnumvalue decimal(23, 10));
create table t_hsas_calbcentry (fentryid bigint primary key, fseq int, fid bigint references t_hsas_caltable,
	ffetchitemid bigint references t_hsbs_fetchitem, fbcstartdate date, fbcenddate date,
	fbctextvalue varchar(200), fbcdatevalue date, fbcnumvalue decimal(23, 10));
