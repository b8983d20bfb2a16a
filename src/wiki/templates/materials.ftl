<#import "_layout.ftl" as l>
<@l.page>
<h2 id="base_materials">Base Materials</h2>
<@l.itemTable items=baseMaterials cols=["usedIn"]/>
<h2 id="animal_materials">Animal Materials</h2>
<@l.itemTable items=animalMaterials cols=["usedIn"]/>
<h2 id="minerals">Minerals</h2>
<@l.itemTable items=minerals cols=["usedIn"]/>
</@l.page>
