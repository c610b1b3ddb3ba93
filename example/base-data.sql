-- Base data of the example: one organisation's monthly payroll group, scene, rule and items.
insert into t_bos_user values (1, 'admin');
insert into t_bos_org values (10, 'Head Office');
insert into t_bos_coderule values (60, 'hsas_calpayrolltask', 'CT');
insert into t_bd_country values (20, 'China');
insert into t_bd_currency values (30, 'CNY', 2);
insert into t_hrpi_employee values (41, 'Zhang San'), (42, 'Li Si'), (43, 'Wang Wu');

insert into t_hsbs_calfrequency values (50, 'Monthly');
insert into t_hsbs_calperiodtype values (70, 'Monthly', 50);
insert into t_hsbs_calperiod values
	(81, '2026-10', 70, 'C', '1', '2026-10-01', '2026-10-31', '2026-10-31', '2026-10-01', '2026-11-10', 50, '2026-10-01', '2026-10-31'),
	(82, '2026-11', 70, 'C', '1', '2026-11-01', '2026-11-30', '2026-11-30', '2026-11-01', '2026-12-10', 50, '2026-11-01', '2026-11-30'),
	(83, '2026-12', 70, 'C', '1', '2026-12-01', '2026-12-31', '2026-12-31', '2026-12-01', '2027-01-10', 50, '2026-12-01', '2026-12-31');

insert into t_hsbs_datatype values (1, 'Text'), (2, 'Date'), (3, 'Number'), (4, 'Amount');
insert into t_hsbs_dataprecision values (91, 'Two decimals', 2);
insert into t_hsbs_dataround values (95, 'Half up', 'HALF_UP'), (96, 'Down', 'DOWN');
insert into t_hsbs_salaryitem values
	(101, 'SI001', 'Base pay', '1', 4, 91, 95),
	(102, 'SI002', 'Pay day', '1', 2, null, null),
	(103, 'SI003', 'Work hours', '1', 3, 91, 96),
	(104, 'SI004', 'Note', '1', 1, null, null),
	(105, 'SI005', 'Old bonus', '0', 4, 91, 95);
insert into t_hsbs_bizitem values (111, 'BI001', 'Overtime hours', 3, 1);
insert into t_hsbs_supportitem values (121, 'SP001', 'Attendance days', 3, 91, 95);
insert into t_hsbs_fetchitem values (131, 'FT001', 'Insurance base', 3, 91, 95);

-- History-model records: current row (id = boid) and a version in force.
insert into t_hsas_calrule values
	(140, 140, '1', '1', '2026-01-01', '2999-12-31', 'Monthly rule', '1'),
	(141, 140, '0', '1', '2026-01-01', '2999-12-31', 'Monthly rule', '1');
insert into t_calruleitementry values (1, 1, 141, 101), (2, 2, 141, 102), (3, 3, 141, 103), (4, 4, 141, 104);
insert into t_hsas_callistview values (150, 150, '1', '1', 'Result list'), (151, 150, '0', '1', 'Result list');
insert into t_hsas_payrollscene values
	(160, 160, '1', '1', 'Monthly pay', 140, 150, '1', true, 70, '2'),
	(161, 160, '0', '1', 'Monthly pay', 140, 150, '1', true, 70, '2');
insert into t_hsas_payrollgrp values
	(170, 170, '1', '1', '2026-01-01', '2999-12-31', 'PG001', 'Office payroll', 10, 20, 'C', '1', '2026-01-01 09:00:00'),
	(171, 170, '0', '1', '2026-01-01', '2999-12-31', 'PG001', 'Office payroll', 10, 20, 'C', '1', '2026-01-01 09:00:00');
insert into t_payrollsceneentry values (1, 1, 171, 160);
insert into t_hsas_salaryfile values
	(180, 180, '1', '1', '2026-01-01', '2999-12-31', 'SF001', 41, 170),
	(181, 180, '0', '1', '2026-01-01', '2999-12-31', 'SF001', 41, 170),
	(182, 182, '1', '1', '2026-01-01', '2999-12-31', 'SF002', 42, 170),
	(183, 182, '0', '1', '2026-01-01', '2999-12-31', 'SF002', 42, 170);
