<#import "_layout.ftl" as l>
<@l.page/>
