<#import "_layout.ftl" as l>
<@l.page title="${abilityKey}.xml">
<p><a href="${abilityKey}.xml">${abilityKey}.xml</a></p>
<pre class="xml">${xmlContent?html}</pre>
</@l.page>
