<#import "_layout.ftl" as l>
<@l.page>
<@l.itemTable items=poisons cols=["effects", "recipe"]/>
</@l.page>
