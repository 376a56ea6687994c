-- Project graph-p1: diagram 9101 holds A (9111) -R1 9121-> B (9112) -R2 9122-> C (9113, a
-- phenotype), an unconnected protein, a complex with one member and a compartment; diagram 9102
-- is empty. Project graph-p2 holds rows that no query for graph-p1 may return.
insert into project_table (id, project_id) values (9001, 'graph-p1'), (9002, 'graph-p2');
insert into model_data_table (id, project_id, name) values
  (9101, 9001, 'main'), (9102, 9001, 'empty'), (9201, 9002, 'other');
insert into element_table (id, model_id, element_type_db, complex_id) values
  (9111, 9101, 'PROTEIN', null), (9112, 9101, 'SIMPLE_MOLECULE', null),
  (9113, 9101, 'PHENOTYPE', null), (9114, 9101, 'PROTEIN', null), (9115, 9101, 'COMPLEX', null),
  (9116, 9101, 'PROTEIN', 9115), (9117, 9101, 'SQUARE_COMPARTMENT', null),
  (9211, 9201, 'PROTEIN', null), (9212, 9201, 'PHENOTYPE', null), (9213, 9201, 'PROTEIN', null);
insert into reaction_table (id, model_id, reaction_type_db) values
  (9121, 9101, 'STATE_TRANSITION'), (9122, 9101, 'TRANSPORT'), (9221, 9201, 'STATE_TRANSITION');
insert into reaction_node_table (reaction_id, element_id, node_type_db) values
  (9121, 9111, 'REACTANT_NODE'), (9121, 9112, 'PRODUCT_NODE'),
  (9122, 9112, 'REACTANT_NODE'), (9122, 9113, 'PRODUCT_NODE'),
  (9221, 9211, 'REACTANT_NODE'), (9221, 9212, 'PRODUCT_NODE');
