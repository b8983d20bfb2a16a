<#import "_layout.ftl" as l>
<@l.page>
<ul>
<li><a href="getting_started/">Getting Started</a></li>
<li><a href="combat/">Combat</a></li>
<li><a href="leveling/">Leveling</a></li>
<li><a href="../todo/">Todo</a></li>
</ul>
</@l.page>
